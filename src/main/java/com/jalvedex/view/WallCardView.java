/*
 * A LinearLayout card that inflates wall_card into itself and shows a title, an option's name and
 * its point cost.
 */
package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalor.offercash.R;
import com.jalvedex.offer.BaseOption;

public class WallCardView extends LinearLayout {
	private TextView mTitleTextView;

	private TextView mValueTextView;
	
	private TextView mPointTextView;
	
	public WallCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WallCardView(Context context) {
		super(context);
		init(context);
	}

	public void setOptionData(BaseOption option) {
		if (option != null) {
			mValueTextView.setText(option.getName());
			mPointTextView.setText(String.valueOf(option.getPoint()));
			// WallCardFragment.onClick casts this tag back to BaseOption. A null option leaves
			// both the text and the tag as they were.
			setTag(option);
		}
	}

	public void setTitle(int title) {
		mTitleTextView.setText(title);
	}

	private void init(Context context) {
		View.inflate(context, R.layout.wall_card, this);
		mTitleTextView = (TextView) findViewById(R.id.card_title);
		mValueTextView = (TextView) findViewById(R.id.card_value);
		mPointTextView = (TextView) findViewById(R.id.card_point);
	}

}
