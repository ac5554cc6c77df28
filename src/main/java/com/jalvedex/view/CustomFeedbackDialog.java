/*
 * Collects an email address and a feedback text in a dialog and hands them to the caller only once
 * both pass checks. Callers set the title, the messages and any prefilled inputs, then call
 * setClickListener. The submit handler checks the top input as an email and the bottom as
 * non-empty; on failure it shows a toast and keeps the dialog open. On success the dialog
 * dismisses itself and reports BUTTON_POSITIVE, and the listener then reads the values through
 * getInputViewTop and getInputViewBottom.
 */
package com.jalvedex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalor.offercash.R;
import com.jalvedex.utils.Utils;
import com.jalvedex.utils.WebUtils;

public class CustomFeedbackDialog extends Dialog {

    private TextView mTitleTextView;
    private TextView mMsgTextView;
    private TextView mMsgTextViewBelow;
    private EditText mInputViewTop;
    private EditText mInputViewBottom;
    private Button mSubmitButton;
    private Button mCancelButton;

    public CustomFeedbackDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.wall_dialog_feedback);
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

    /**
     * Each message line is set and shown on its own, and an empty one is hidden, so passing only
     * top leaves a single visible line.
     */
    public void setMessage(CharSequence top, CharSequence bottom) {
        if (Utils.isNotEmpty(top)) {
            mMsgTextView.setText(top);
            mMsgTextView.setVisibility(View.VISIBLE);
        } else {
            mMsgTextView.setVisibility(View.GONE);
        }
        if (Utils.isNotEmpty(bottom)) {
            mMsgTextViewBelow.setText(bottom);
            mMsgTextViewBelow.setVisibility(View.VISIBLE);
        } else {
            mMsgTextViewBelow.setVisibility(View.GONE);
        }
    }

    public void setInputs(CharSequence top, CharSequence bottom) {
        mInputViewTop.setText(top);
        mInputViewBottom.setText(bottom);
    }

    /**
     * Returns the field's live Editable rather than a snapshot, so its text reflects any later
     * edits.
     */
    public CharSequence getInputViewTop() {
        return mInputViewTop.getEditableText();
    }

    public CharSequence getInputViewBottom() {
        return mInputViewBottom.getEditableText();
    }

    public void setClickListener(final DialogInterface.OnClickListener l) {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text is read at tap time, so whatever the user typed up to the click is what
                // gets checked.
                String email = mInputViewTop.getEditableText().toString();
                String content = mInputViewBottom.getEditableText().toString();
                // Email is checked before content, so when both are invalid only the email toast
                // shows. For example, email "abc" with empty content gives R.string.email_error,
                // and the content check is never reached.
                if (Utils.isEmpty(email) || !WebUtils.checkEmail(email)) {
                    Toast.makeText(getContext(), R.string.email_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isEmpty(content)) {
                        Toast.makeText(getContext(), R.string.feed_back_content_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // The listener runs after dismiss, and the input views keep their text, so
                        // the listener can still read them through the getters.
                        CustomFeedbackDialog.this.dismiss();
                        if (l != null) {
                            l.onClick(CustomFeedbackDialog.this, Dialog.BUTTON_POSITIVE);
                        }
                    }
                }
            }
        });
        // Cancel skips validation and never calls the listener.
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomFeedbackDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.d("oncreate in dialog");
    }

    private void init(Context context) {
        mTitleTextView = (TextView) this.findViewById(R.id.dialog_feedback_title);
        mMsgTextView = (TextView) this.findViewById(R.id.dialog_feedback_message);
        mMsgTextViewBelow = (TextView) this.findViewById(R.id.dialog_feedback_message_bellow);
        mInputViewTop = (EditText) this.findViewById(R.id.dialog_feedback_input1);
        mInputViewBottom = (EditText) this.findViewById(R.id.dialog_feedback_input2);
        mSubmitButton = (Button) this.findViewById(R.id.dialog_feedback_submit_button);
        mCancelButton = (Button) this.findViewById(R.id.dialog_feedback_submit_cancel);
    }
}
