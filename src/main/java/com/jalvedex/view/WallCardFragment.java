/*
 * Builds a four-column grid of option cards inside card_layout, using the exchange options and
 * then, under a bold section title, the mobile exchange options, all read from CashManager. The
 * fragment is registered with CashManager for data-change callbacks from onCreate until onDestroy.
 * When a callback finds the exchange option list empty, getOptions asks CashManager for options
 * and, once loading finishes, posts initCardLayout through UIUtils.runInHandlerThread. Each card
 * carries its option as its tag, and a tap opens a WallMainActivity dialog chosen by the player's
 * points and the option's type.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatalor.offercash.R;
import com.jalvedex.offer.BaseOption;
import com.jalvedex.offer.ExchangeOption;
import com.jalvedex.offer.MobileExchangeOptionManager;
import com.jalvedex.quickcash.CashManager;
import com.jalvedex.quickcash.WallMainActivity;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;

public class WallCardFragment extends Fragment implements View.OnClickListener,
		CashManager.CashDataRefreshListener {

	/**
	 * Base for view ids: exchange card i gets VIEW_ID + i, the mobile title gets VIEW_ID + 99 and
	 * mobile card i gets VIEW_ID + 100 + i. These ranges stay apart only while there are at most
	 * 99 exchange options.
	 */
	private static final int VIEW_ID = 0x5423;

	private static final int WIDTH_MARGIN = UIUtils.rp(12);

	private static final int HEIGHT_MARGIN = UIUtils.rp(20);

	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CashManager.addDataNotifyListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CashManager.removeDataNotifyListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because getOptions looks up card_layout in it, so getOptions must not run before
		// onCreateView.
		mView = inflater.inflate(R.layout.wall_fragment_card, container, false);
		return mView;
	}

	public void getOptions() {
		final RelativeLayout cardLayout = (RelativeLayout) mView.findViewById(R.id.card_layout);
		CashManager.getExchangeOption(new CashManager.CashResultListener() {
			
			@Override
			public void onFinish(boolean ret, Object... args) {
				UIUtils.runInHandlerThread(new Runnable() {
					
					@Override
					public void run() {
						initCardLayout(mView.getContext(), cardLayout);
					}
				});
			
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		BaseOption option = (BaseOption) v.getTag();
		Utils.d("cccccccc %s", option);
		// The tag is the option that WallCardView.setOptionData stored. Points are checked before
		// the type, so a mobile option the player cannot afford gets dialog 4 rather than the
		// mobile dialog.
		if (option.getPoint() > CashManager.getPoint()) {
			// not enough points for this option
			((WallMainActivity)getActivity()).showCustomDialog(4, option);
		} else if (option instanceof MobileExchangeOptionManager) {
			Utils.d("MobileExchangeOptionManager %s", option);
			((WallMainActivity)getActivity()).showMobileDialog((MobileExchangeOptionManager)option);
		} else {
			((WallMainActivity)getActivity()).showCustomDialog(5, option);
		}
	}

	@Override
	public void onDataChanged() {
		// Options are reloaded only when none are held; a change while options exist does not
		// rebuild the grid.
		if (Utils.isEmpty(CashManager.getExchangeOptions())) {
			getOptions();
		} 
	}

	private void initCardLayout(Context context, RelativeLayout cardLayout) {
		
		// Five WIDTH_MARGIN gaps are taken from the width (one left margin per card plus the
		// remainder on the right), and the rest is split among four cards. For example, with WIDTH
		// 720 and a margin of 24, w = (720 - 120) / 4 = 150.
		int w = (SysUtils.WIDTH - WIDTH_MARGIN * 5) / 4;
		int h = w * 2 / 3 + UIUtils.rp(15);
		Utils.d("initCardLayout  w " + w + "  h  " + h + " w_margin " + WIDTH_MARGIN);

		ArrayList<ExchangeOption> options = CashManager.getExchangeOptions();
		if (Utils.isEmpty(options)) {
			return;
		} else {
			int i = 0;
			WallCardView view = null;
			RelativeLayout.LayoutParams p = null;
			
			for (i =0 ;i < options.size(); i++) {
				view = new WallCardView(context);
				view.setId(i + VIEW_ID);
				view.setTitle(R.string.card_paypal_title);
				view.setOptionData(options.get(i));
				view.setOnClickListener(this);
				
				p = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Card i sits in column i % 4 and row i / 4. A card that does not start a row goes
				// right of id - 1, the previous card, and a card past the first row goes below id
				// - 4, the card above it. For example, i = 5 lands right of card 4 and below card
				// 1.
				if (i % 4 == 0) {
					p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					p.addRule(RelativeLayout.RIGHT_OF, view.getId() - 1);
				}
				p.leftMargin = WIDTH_MARGIN;
				
				if (i < 4) {
					p.addRule(RelativeLayout.BELOW, R.id.card_title);
				} else {
					p.addRule(RelativeLayout.BELOW, view.getId() - 4);
				}
				p.topMargin = HEIGHT_MARGIN;
				cardLayout.addView(view, p);
			}
			ArrayList<MobileExchangeOptionManager> mobileOptions = CashManager.getMobileExchangeOptions();
			if (!Utils.isEmpty(mobileOptions)) {
				final int mobileTitleId = VIEW_ID + 99;
				TextView mobileTitleView = new TextView(context);
				mobileTitleView.setId(mobileTitleId);
				mobileTitleView.setTypeface(Typeface.DEFAULT_BOLD);
				mobileTitleView.setGravity(Gravity.CENTER_VERTICAL);
				mobileTitleView.setBackgroundColor(0xffc4c4c4);
				mobileTitleView.setTextColor(0xff424242);
				mobileTitleView.setText(R.string.card_sec_title);
				mobileTitleView.setPadding(UIUtils.rp(16), 0, 0, 0);
				p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.rp(30));
				// options.size() + VIEW_ID - 1 is the id of the last exchange card, so the mobile
				// section starts under it.
				p.addRule(RelativeLayout.BELOW, options.size() + VIEW_ID - 1);
				p.topMargin = HEIGHT_MARGIN;
				cardLayout.addView(mobileTitleView, p);
				
				Utils.d("mobileOptions = %s", mobileOptions);
				
				for (i =0 ;i < mobileOptions.size(); i++) {
					view = new WallCardView(context);
					view.setId(i + VIEW_ID + 100);
					view.setTitle(R.string.card_mobile_title);
					view.setOptionData(mobileOptions.get(i));
					view.setOnClickListener(this);
					
					p = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (i % 4 == 0) {
						p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					} else {
						p.addRule(RelativeLayout.RIGHT_OF, view.getId() - 1);
					}
					p.leftMargin = WIDTH_MARGIN;
					
					if (i < 4) {
						// The first mobile row hangs under the section title instead of under
						// card_title, and later rows use the same id - 4 rule with the +100 ids.
						p.addRule(RelativeLayout.BELOW, mobileTitleId);
					} else {
						p.addRule(RelativeLayout.BELOW, view.getId() - 4);
					}
					p.topMargin = HEIGHT_MARGIN;
					cardLayout.addView(view, p);
				}
				
				
			}
		}
		
	}
	
}
