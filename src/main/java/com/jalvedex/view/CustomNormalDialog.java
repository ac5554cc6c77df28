/*
 * Builds a general-purpose dialog whose parts appear only as the caller fills them: a title, up to
 * four message lines, two optional inputs, share buttons and one or two action buttons. The
 * constructor inflates the base layout, and init caches the fixed views. The action buttons are
 * not in the layout; setButtons creates them in code through layoutButtons. The positive button's
 * handler ties several pieces together: if setInputHint made both inputs visible, it demands a
 * valid email typed twice, and if type is 2 it demands a non-empty top input. The type and value
 * fields let a caller tag the dialog and carry data to its listeners.
 */
package com.jalvedex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalor.offercash.R;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.utils.WebUtils;

public class CustomNormalDialog extends Dialog {

    private TextView mTitleTextView;
    private TextView mMsgTextView;
    private TextView mMsgTextViewBelow;
    private TextView mMsgTextViewThird;
    private TextView mMsgTextViewFour;
    private EditText mInputViewTop;
    private EditText mInputViewBottom;
    private LinearLayout mButtonLayout;
    private Button mLeftButton;
    private Button mRightButton;
    //分享对话框相关
    private Button mShareFacebookButton;
    private Button mShareWhatsappButton;
    private Button mShareGooglePlayButton;
    //私有参数
    private int type;
    /**
     * A payload the caller sets and reads back through the accessors; nothing in this class reads
     * it.
     */
    private Object value;
    
    /**
     * type selects extra checks on the positive button. A value of 2 requires the top input to be
     * non-empty, and other values add no check.
     */
    public int getType(){
    		return type; 	
    }
    public void setType(int type){
    		this.type = type;
    }    
    
    public Object getValue(){
		return value; 	
    }
    public void setValue(Object value){
		this.value = value;
    }   
    
    public CustomNormalDialog(Context context) {
        super(context, R.style.MyDialog);
        Utils.d("constructor in dialog");
        setContentView(R.layout.wall_dialog_base);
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

    /**
     * Uses the same show-or-hide rule as setMessage, for the third and fourth lines.
     */
    public void setMessageThird(CharSequence msg, CharSequence msgFour) {
        if (Utils.isNotEmpty(msg)) {
            mMsgTextViewThird.setText(msg);
            mMsgTextViewThird.setVisibility(View.VISIBLE);
        } else {
            mMsgTextViewThird.setVisibility(View.GONE);
        }
        if(Utils.isNotEmpty(msgFour)) {
            mMsgTextViewFour.setText(msgFour);
            mMsgTextViewFour.setVisibility(View.VISIBLE);
        }else{
            mMsgTextViewFour.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only to the first two message lines; the third and fourth keep the gravity set in
     * the layout.
     */
    public void setMessageGravity(int topGravity, int bottomGravity) {
        mMsgTextView.setGravity(topGravity);
        mMsgTextViewBelow.setGravity(bottomGravity);
    }

    /**
     * This method only ever makes inputs visible and never hides them, so a false flag leaves a
     * view as it was. Showing both inputs turns on the email-confirmation check in the positive
     * button. A hint is set only when its text is non-empty, so an earlier hint otherwise stays.
     */
    public void setInputHint(boolean showTop, boolean showBottom, CharSequence top, CharSequence bottom) {
        if (showTop) {
            mInputViewTop.setVisibility(View.VISIBLE);
            if (Utils.isNotEmpty(top)) {
                mInputViewTop.setHint(top);
            }
        }
        if (showBottom) {
            mInputViewBottom.setVisibility(View.VISIBLE);
            if (Utils.isNotEmpty(bottom)) {
                mInputViewBottom.setHint(bottom);
            }
        }
    }

    public void setInputs(CharSequence top, CharSequence bottom) {
        mInputViewTop.setText(top);
        mInputViewBottom.setText(bottom);
    }

    public CharSequence getInputViewTop() {
        return mInputViewTop.getEditableText();
    }

    public CharSequence getInputViewBottom() {
        return mInputViewBottom.getEditableText();
    }

    /**
     * The shared listener tells the buttons apart by their Integer tag: 1 for the first, 2 for the
     * second and 3 for the third. The third button is shown and wired only when isShareCode is
     * true.
     */
    public void showShareItems(View.OnClickListener l,boolean isShareCode) {
        mShareFacebookButton.setVisibility(View.VISIBLE);
        mShareFacebookButton.setTag(Integer.valueOf(1));
        mShareWhatsappButton.setVisibility(View.VISIBLE);
        mShareWhatsappButton.setTag(Integer.valueOf(2));
        if(isShareCode){
	        mShareGooglePlayButton.setVisibility(View.VISIBLE);
	        mShareGooglePlayButton.setTag(Integer.valueOf(3));
	        mShareGooglePlayButton.setOnClickListener(l);
        }
        mShareFacebookButton.setOnClickListener(l);
        mShareWhatsappButton.setOnClickListener(l);
    }

    public void setButtons(CharSequence posiText, CharSequence negaText, final DialogInterface.OnClickListener posiListener,
            final DialogInterface.OnClickListener negaListener) {
        // count decides the layout: 0 builds no buttons, 1 builds a single centred button, and 2
        // builds two of equal width.
        int count = 0;
        if (Utils.isNotEmpty(posiText)) {
            count++;
        }
        if (Utils.isNotEmpty(negaText)) {
            count++;
        }
        layoutButtons(getContext(), count);
        // With one label given, mLeftButton and mRightButton are the same object, so whichever
        // branch runs labels and wires that single button.
        if (Utils.isNotEmpty(negaText)) {
            mLeftButton.setVisibility(View.VISIBLE);
            mLeftButton.setText(negaText);
            mLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The negative listener runs before dismiss, and unlike the positive button,
                    // no check can stop the dismiss.
                    if (negaListener != null) {
                        negaListener.onClick(CustomNormalDialog.this, Dialog.BUTTON_NEGATIVE);
                    }
                    CustomNormalDialog.this.dismiss();
                }
            });
        }
        if (Utils.isNotEmpty(posiText)) {
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setText(posiText);
            mRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mInputViewTop.getVisibility() == View.VISIBLE
                            && mInputViewBottom.getVisibility() == View.VISIBLE) { // in validation mode
                        String emailTop = mInputViewTop.getEditableText().toString();
                        String emailBottom = mInputViewBottom.getEditableText().toString();
                        if (!Utils.isNotEmpty(emailTop) || !WebUtils.checkEmail(emailTop)
                                || !emailTop.equals(emailBottom)) {
                            Toast.makeText(getContext(), R.string.email_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // type 2: invite code dialog, the code must not be empty
                    if(type == 2){
                    	if(Utils.isEmpty(mInputViewTop.getEditableText().toString())){
                    		Toast.makeText(getContext(), R.string.invite_code_error, Toast.LENGTH_SHORT).show();
                    		return;
                    	}
                    } 
                        // Reached only after every applicable check passes. The listener runs
                        // before dismiss, so it can read the inputs while the dialog is still
                        // showing.
                        if (posiListener != null) {
                            posiListener.onClick(CustomNormalDialog.this, Dialog.BUTTON_POSITIVE);
                        }
                    CustomNormalDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.d("oncreate in dialog");
    }

    private void init(Context context) {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mMsgTextView = (TextView) findViewById(R.id.dialog_message);
        mMsgTextViewBelow = (TextView) findViewById(R.id.dialog_message_bellow);
        mMsgTextViewThird = (TextView) findViewById(R.id.dialog_message_third);
        mMsgTextViewFour = (TextView) findViewById(R.id.dialog_message_four);
        mInputViewTop = (EditText) findViewById(R.id.dialog_input1);
        mInputViewBottom = (EditText) findViewById(R.id.dialog_input2);
        mButtonLayout = (LinearLayout) findViewById(R.id.dialog_button_layout);
        //分享对话框
        mShareFacebookButton = (Button) findViewById(R.id.dialog_share_button1);
        mShareWhatsappButton = (Button) findViewById(R.id.dialog_share_button2);
        mShareGooglePlayButton = (Button) findViewById(R.id.dialog_share_button3);
    }

    private void layoutButtons(Context context, int count) {
        // With count 0 nothing is created and both button fields stay as they were, which does no
        // harm because setButtons then touches neither.
        if (count != 0) {
            // Padding is applied to the left and right only; vertical padding is zero.
            int padding = UIUtils.rp(5);
            if (count == 1) {
                // the one button takes whichever label is given, positive or negative
                mLeftButton = mRightButton = new Button(context);
                // The single button gets a minimum width, wraps its content and is centred in a
                // vertical layout.
                mRightButton.setMinWidth(UIUtils.rp(100));
                mRightButton.setBackgroundResource(R.drawable.orange_click_bg);
                mRightButton.setSingleLine();
                mRightButton.setTextColor(Color.WHITE);
                mRightButton.setPadding(padding, 0, padding, 0);
                mRightButton.setTextSize(16);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp2.gravity = Gravity.CENTER;
                mButtonLayout.setOrientation(LinearLayout.VERTICAL);
                mButtonLayout.addView(mRightButton, lp2);
            } else if (count == 2) {
                mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
                mLeftButton = new Button(context);
                mLeftButton.setBackgroundResource(R.drawable.orange_click_bg);
                mLeftButton.setSingleLine();
                mLeftButton.setTextColor(Color.WHITE);
                mLeftButton.setTextSize(16);
                mLeftButton.setPadding(padding, 0, padding, 0);
                // Zero width with weight 1 on both buttons splits the row evenly. Only the left
                // button has a right margin, which makes the gap between the two.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp1.rightMargin = UIUtils.rp(10);
                lp1.weight = 1;
                mButtonLayout.addView(mLeftButton, lp1);
                mRightButton = new Button(context);
                mRightButton.setBackgroundResource(R.drawable.orange_click_bg);
                mRightButton.setSingleLine();
                mRightButton.setTextColor(Color.WHITE);
                mRightButton.setTextSize(16);
                mRightButton.setPadding(padding, 0, padding, 0);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp2.weight = 1;
                mButtonLayout.addView(mRightButton, lp2);
            }
        }
    }
}
