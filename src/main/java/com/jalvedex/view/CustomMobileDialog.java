/*
 * Asks for a phone number, plus an operator chosen from a spinner and a radio-group choice, then
 * reports the submit to a caller. init prefills the number from the "exchange_phone_number"
 * preference when one is stored. The caller must fill the spinner through setSpinnerData before a
 * selection can be read. The dialog itself checks only the phone number; the caller reads the
 * spinner through getSpinnerSelectedString or getSpinnerSelectedPosition and the radio choice
 * through its own listener. Submit dismisses and reports BUTTON_POSITIVE only when the number
 * passes the check, and cancel just dismisses.
 */
package com.jalvedex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalor.offercash.R;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.utils.WebUtils;

import java.util.ArrayList;

public class CustomMobileDialog extends Dialog {

    private TextView mTitleTextView;
    private TextView mMsgTextView;
    private EditText mInputViewTop;
    private Spinner mOperatorSpinner;
    private RadioGroup mRadioGroup;
    private Button mSubmitButton;
    private Button mCancelButton;

    public CustomMobileDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.wall_dialog_recharge_mobile);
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

    public void setInputs(CharSequence top) {
        mInputViewTop.setText(top);
    }

    public CharSequence getInputView() {
        return mInputViewTop.getEditableText();
    }

    /**
     * Forwards straight to the radio group. The dialog keeps no copy of the checked id, so a
     * caller that needs the choice must track it through this listener.
     */
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener l) {
        mRadioGroup.setOnCheckedChangeListener(l);
    }

    /**
     * Get spinner selected option string
     */
    public String getSpinnerSelectedString() {
        // The cast holds because setSpinnerData supplies only String items. With no adapter set or
        // nothing selected, getSelectedItem yields null.
        return (String) mOperatorSpinner.getSelectedItem();
    }

    /**
     * Get spinner selected option position
     */
    public int getSpinnerSelectedPosition() {
        // AdapterView reports INVALID_POSITION (-1) when nothing is selected.
        return mOperatorSpinner.getSelectedItemPosition();
    }

    /**
     * Each call replaces the adapter, so the spinner shows only the latest list, using the
     * standard platform item and drop-down layouts. The selection listener only logs the position
     * and stores nothing.
     */
    public void setSpinnerData(final ArrayList<String> data) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.getContext(),
                android.R.layout.simple_spinner_item, data);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mOperatorSpinner.setAdapter(spinnerAdapter);
        mOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.d("spinner selected position %s", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setClickListener(final DialogInterface.OnClickListener l) {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = mInputViewTop.getEditableText().toString();
                // An empty number, or one that WebUtils.checkNumber rejects, shows the
                // number_error toast and leaves the dialog open for correction.
                if (Utils.isEmpty(phone) || !WebUtils.checkNumber(phone)) {
                    Toast.makeText(getContext(), R.string.number_error, Toast.LENGTH_SHORT).show();
                } else {
                    CustomMobileDialog.this.dismiss();
                    if (l != null) {
                        l.onClick(CustomMobileDialog.this, Dialog.BUTTON_POSITIVE);
                    }
                }
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomMobileDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init(Context context) {
        mTitleTextView = (TextView) this.findViewById(R.id.dialog_mobile_title);
        mMsgTextView = (TextView) this.findViewById(R.id.dialog_mobile_message);
        mInputViewTop = (EditText) this.findViewById(R.id.dialog_mobile_input1);
        // The prefill happens at construction, so a later setInputs call overrides the stored
        // number.
        String phone = IOUtils.getPreferenceValue("exchange_phone_number");
        if (Utils.isNotEmpty(phone)) {
            mInputViewTop.setText(phone);
        }
        mOperatorSpinner = (Spinner) this.findViewById(R.id.dialog_mobile_spinner);
        mRadioGroup = (RadioGroup) this.findViewById(R.id.dialog_mobile_radio_group);
        mSubmitButton = (Button) this.findViewById(R.id.dialog_mobile_submit_button);
        mCancelButton = (Button) this.findViewById(R.id.dialog_mobile_submit_cancel);
    }
}
