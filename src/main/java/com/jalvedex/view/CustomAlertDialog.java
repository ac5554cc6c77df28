/*
 * Shows a titled alert with a message and two buttons, Continue and a don't-remind button, in the
 * MyDialog style. The constructor inflates the layout before init looks up the views, so the
 * setters work as soon as the dialog is constructed. setClickListener wires both buttons to
 * dismiss the dialog and then report BUTTON_POSITIVE to one shared listener. Only the don't-remind
 * button also writes "false" under the "special_alert" preference key.
 */
package com.jalvedex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatalor.offercash.R;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.Utils;

public class CustomAlertDialog extends Dialog {

    private TextView mTitleTextView;
    private TextView mMsgTextView;
    private Button mContinueButton;
    private Button mDontRemindButton;

    public CustomAlertDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.wall_dialog_special_alert);
        init(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (Utils.isNotEmpty(title)) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(title);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }
    }

    public void setMessage(CharSequence top) {
        if (Utils.isNotEmpty(top)) {
            mMsgTextView.setText(top);
            mMsgTextView.setVisibility(View.VISIBLE);
        } else {
            mMsgTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The buttons do nothing until this is called, since this class sets no other click handlers.
     * A null listener still lets both buttons dismiss the dialog.
     */
    public void setClickListener(final DialogInterface.OnClickListener l) {
        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomAlertDialog.this.dismiss();
                if (l != null) {
                    l.onClick(CustomAlertDialog.this, Dialog.BUTTON_POSITIVE);
                }
            }
        });
        mDontRemindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomAlertDialog.this.dismiss();
                if (l != null) {
                    l.onClick(CustomAlertDialog.this, Dialog.BUTTON_POSITIVE);
                }
                // Runs after the listener, so the listener sees the same BUTTON_POSITIVE it gets
                // for Continue, and the preference is written only once the callback returns.
                IOUtils.savePreferenceValue("special_alert", "false");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init(Context context) {
        mTitleTextView = (TextView) this.findViewById(R.id.dialog_alert_title);
        mMsgTextView = (TextView) this.findViewById(R.id.dialog_alert_content);
        mContinueButton = (Button) this.findViewById(R.id.dialog_alert_continue_button);
        mDontRemindButton = (Button) this.findViewById(R.id.dialog_alert_dontremind_button);
    }
}
