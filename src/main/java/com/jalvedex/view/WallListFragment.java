/*
 * Shows the offers held by CashManager in a list split into up to three sections (featured,
 * install and share), inserting a header row before each non-empty install or share section. The
 * adapter copies CashManager's offers and section counts in onCreate and again on each
 * onDataChanged, and maps list positions onto offer indexes around the headers. A tap on an offer
 * row reaches onClick. onClick either follows the offer's click URL by type, or reads the
 * single-character package name as a code that selects check-in, a WallMainActivity dialog, or one
 * of four ad walls, sometimes behind an explanatory alert.
 */
package com.jalvedex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalor.offercash.R;
import com.jalvedex.offer.CashOffer;
import com.jalvedex.quickcash.CashManager;
import com.jalvedex.quickcash.GAManager;
import com.jalvedex.quickcash.WallMainActivity;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;

public class WallListFragment extends ListFragment implements
		CashManager.CashDataRefreshListener {

	/**
	 * Created in onCreate and null before it, which refreshData checks for.
	 */
	private ListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CashManager.addDataNotifyListener(this);
		mAdapter = new ListAdapter();
		mAdapter.setData(CashManager.getOffers(), CashManager.getSectionCounts());
		setListAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CashManager.removeDataNotifyListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wall_fragment_list, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Header rows make getItem return null, and onClick ignores null.
		CashOffer offer = (CashOffer) l.getItemAtPosition(position);
		onClick(offer);

	}

	public void refreshData() {
		if (mAdapter != null) {
			mAdapter.setData(CashManager.getOffers(), CashManager.getSectionCounts());
		} else {
			Utils.e("refreshData in listFragment %s this = %s", mAdapter, hashCode());
		}
	}

	private class ListAdapter extends BaseAdapter {

		private ArrayList<CashOffer> mData;
		// offer counts per section: [0] featured, [1] install, [2] share
		private int[] mSectionCounts = new int[3];

		/**
		 * The offers are copied into the adapter's own list, so CashManager's list can change
		 * without affecting rows until the next setData. A null or empty list leaves no offers.
		 * sectionCounts needs at least three entries, and the data-changed notification is posted
		 * through UIUtils.runInHandlerThread.
		 */
		public void setData(ArrayList<CashOffer> data, int[] sectionCounts) {
			if (mData == null) {
				mData = new ArrayList<CashOffer>();
			}
			mData.clear();
			if (Utils.isNotEmpty(data)) {
				mData.addAll(data);
			}
			for (int i = 0; i < 3; ++i) {
				mSectionCounts[i] = sectionCounts[i];
			}

			UIUtils.runInHandlerThread(new Runnable() {
				
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			
			int count = 0;
			if (null != mData) {
				// Counts every offer plus one header per non-empty install or share section;
				// featured has no header. With counts {2,3,1}, 6 offers give 8 rows.
				count = mData.size() + ( mSectionCounts[1] > 0 ? 1 : 0 )
						+ ( mSectionCounts[2] > 0 ? 1 : 0 );
			}
				
			return count;
		}

		@Override
		public Object getItem(int position) {
			// section headers hold no offer; offers after a header move up by one per header
			boolean hasInstall = mSectionCounts[1] > 0, hasShare = mSectionCounts[2] > 0;
			// With counts {2,3,1}, the install header is at 2, install offers at 3–5, the share
			// header at 6 and the share offer at 7. Position 7 maps to 7 - 1 - 1 = 5 in mData, and
			// position 3 maps to 2.
			int shareHeader = mSectionCounts[0] + (hasInstall ? mSectionCounts[1] + 1 : 0);
			if (mData == null || (hasInstall || hasShare) && position == mSectionCounts[0]
					|| hasShare && position == shareHeader) {
				return null;
			}
			return mData.get(position - (position > mSectionCounts[0] && hasInstall ? 1 : 0)
					- (hasShare && position > shareHeader ? 1 : 0));
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			boolean isSectionInstall = false;
			boolean isSectionShare = false;
			boolean hasInstall = mSectionCounts[1] > 0;
			boolean hasShare = mSectionCounts[2] > 0;
			
			// The first header always sits at the featured count and is install when install
			// offers exist, otherwise share. A second (share) header exists only when both
			// sections do, at featured + install + 1, which is 6 for {2,3,1}.
			if (position == mSectionCounts[0]) {
				 if (hasInstall) 
					 isSectionInstall = true;
				 else 
					 isSectionShare = true;
				
			} else if (hasShare && hasInstall && position 
					== mSectionCounts[0]
							+ mSectionCounts[1] + 1)
			{
				isSectionShare = true;
			}
			// The adapter treats a RelativeLayout as a recycled offer row and a LinearLayout as a
			// recycled header.
			final boolean isDataItem = convertView instanceof RelativeLayout
					&& !isSectionInstall && !isSectionShare;

			// A recycled view is reused only when its kind matches the row wanted; otherwise a
			// fresh layout is inflated.
			if (convertView != null
					&& !(convertView instanceof RelativeLayout
							&& (isSectionInstall || isSectionShare) 
						|| (convertView instanceof LinearLayout && !isSectionInstall && !isSectionShare))) {
				
				if (isDataItem) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					TextView title = (TextView) convertView
							.findViewById(R.id.list_section_title);
					// A reused header may have shown the other section, so its title is always set
					// again.
					title.setText(isSectionInstall ? R.string.list_section_install: R.string.list_section_share);
				}
			} else {
				Utils.d(" new convertView %s", position);
				if (isSectionInstall || isSectionShare) {
					convertView = View
							.inflate(getActivity(), R.layout.wall_list_section, null);
					TextView title = (TextView) convertView
							.findViewById(R.id.list_section_title);
					title.setText(isSectionInstall ? R.string.list_section_install: R.string.list_section_share);
				} else {
					convertView = View.inflate(getActivity(),
							R.layout.wall_list_item, null);
					// The holder caches the row's child views and rides on the row's tag so that
					// recycled rows skip findViewById.
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}
			}
			if (null != holder) {
				boolean isLastItemInSection = false;
				// Hides the divider under the last row of a section that another section follows.
				// For {2,3,1}, that is position 1 (last featured) and position 5 (last install).
				if (position == mSectionCounts[0] - 1 && hasInstall) {
					isLastItemInSection = true; 
				} else if (position - mSectionCounts[0] 
										- mSectionCounts[1]
										- (hasInstall ? 0 : 1) == 0
										&& hasShare && hasInstall) {
					isLastItemInSection = true;
				}		
				CashOffer data = (CashOffer) getItem(position);
				holder.setData(data, isLastItemInSection);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		private LazyImageView mIconImageView;

		private TextView mTitleTextView;

		private TextView mDescTextView;

		private TextView mPointTextView;

		private View mDividerView;
		
		private View mParentView;

		/**
		 * A null view leaves every field null.
		 */
		public ViewHolder(View v) {
			if (null != v) {
				mIconImageView = (LazyImageView) v
						.findViewById(R.id.list_item_icon);
				mTitleTextView = (TextView) v.findViewById(R.id.list_item_title);
				mDescTextView = (TextView) v.findViewById(R.id.list_item_desc);
				mPointTextView = (TextView) v.findViewById(R.id.list_item_point);
				mDividerView = v.findViewById(R.id.list_item_divider);
				// The point badge starts unpressed; the touch listener swaps the pressed and
				// unpressed backgrounds.
				mPointTextView.setBackgroundResource(R.drawable.orange_corner_bg);
			}
			mParentView = v;
		}

		public void setData(final CashOffer offer, boolean isDividerGone) {
			if (offer != null) {
				String packageName = offer.getPackageName();
				final boolean isSpecialOffer = "3".equals(packageName) 
					|| "4".equals(packageName) 
					|| "5".equals(packageName) 
					|| "6".equals(packageName);
				// Built-in rows have no click URL and a one-character package name, and they use
				// local drawables: codes 0–2 and 3–5 each have their own, and any other single
				// character gets special_offer_icon4. Special codes get no padding, and the other
				// built-in icons get UIUtils.rp(6) on each side.
				if (Utils.isEmpty(offer.getClickUrl())
						&& Utils.isNotEmpty(packageName) && packageName.length() == 1) {
					
					final int p = isSpecialOffer ? 0 : UIUtils.rp(6);
					mIconImageView.setPadding(p, p, p, p);
					int res = "0".equals(packageName) 
						? R.drawable.check_in : "1".equals(packageName) 
								? R.drawable.invite 
								: "2".equals(packageName) 
								? R.drawable.fillin 
								: "3".equals(packageName)
								? R.drawable.special_offer_icon
								: "4".equals(packageName)
								? R.drawable.special_offer_icon2
								: "5".equals(packageName)
								? R.drawable.special_offer_icon3
								: R.drawable.special_offer_icon4;
					mIconImageView.setImageResource(res);
				} else {
					// Offers with a URL or a longer package name load their icon from
					// offer.getIcon() with rounded corners.
					mIconImageView.setRoundedCorner(true);
					mIconImageView.setBackgroundColor(Color.TRANSPARENT);
					mIconImageView.setPadding(0, 0, 0, 0);
					mIconImageView.setImageUrl(offer.getIcon());
				}
				if (isDividerGone) {
					mDividerView.setVisibility(View.GONE);
				} else {
					mDividerView.setVisibility(View.VISIBLE);
				}
				mTitleTextView.setText(offer.getName());
				mDescTextView.setText(offer.getDesc());
				if (isSpecialOffer) {
					String str = "+ " + offer.getPoint();
					SpannableString spann = new SpannableString(str);
					int startPoint = "+ ".length();
					
					Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.coins_cards);
					b = UIUtils.createScaledBitmapFillWidth(b, UIUtils.rp(16), UIUtils.rp(16));
					// The ImageSpan covers the digits after "+ ", so for 50 points the text "+ 50"
					// shows "+ " followed by the coin bitmap instead of the number.
					spann.setSpan(new ImageSpan(getActivity(), b, ImageSpan.ALIGN_BOTTOM), 
							startPoint, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mPointTextView.setText(spann);
				} else {
					mPointTextView.setText("+" + offer.getPoint());
				}
				// The listener is set again on every bind so it uses the current offer. It returns
				// true for every event, so the tap is handled on ACTION_UP here, while
				// ACTION_CANCEL only restores the badge.
				mParentView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mPointTextView.setBackgroundResource(R.drawable.orange_pressed_corner_bg);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							mPointTextView.setBackgroundResource(R.drawable.orange_corner_bg);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								onClick(offer);
							}
							break;
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * An offer with a click URL is handled by type: type 0 opens the URL, type 1 shows dialog 6,
	 * and any other type does nothing but still sends an event, tagged ShareClick for every
	 * non-zero type. Without a URL, the package name is read as a number through Utils.parseInt
	 * and used as the code.
	 */
	private void onClick(final CashOffer offer) {
		if (offer != null) {
			Utils.d(" onclick offer = %s", offer);

			String url = offer.getWholeClickUrl();
			if (Utils.isNotEmpty(url)) {
				int type = offer.getType();
				if (type == 0) {
					UIUtils.openUrl(getActivity(), url);
				} else if (type == 1) {
					((WallMainActivity)getActivity()).showCustomDialog(6, offer);
				}
				GAManager.sendGAEvent(GAManager.CashCatogary.Offer, 
						type == 0 ? GAManager.CashAction.OwnClick : GAManager.CashAction.ShareClick, offer.getName(), offer.getPoint());
			} else {
				String packageName = offer.getPackageName();
				final int pointId = Utils.parseInt(packageName, 0);
				// Codes 3–6 send their OwnClick event later, when the ad wall opens.
				if (pointId < 3) {
					GAManager.sendGAEvent(GAManager.CashCatogary.Offer, 
								GAManager.CashAction.Click, offer.getName(), offer.getPoint());
				}
				if (pointId == 0) {
					((WallMainActivity)getActivity()).showProgressDialog();
					// The progress dialog is dismissed in the callback before the result is
					// posted. On success, dialog 0 receives the callback's args and a Complete
					// event is sent.
					CashManager.checkIn(new CashManager.CashResultListener() {

						@Override
						public void onFinish(final boolean ret,
								final Object... args) {
							Utils.d(" check in ret = " + ret);
							((WallMainActivity)getActivity()).dismissProgressDialog();
							UIUtils.runInHandlerThread(new Runnable() {
								
								@Override
								public void run() {
									if (ret) {
										((WallMainActivity)getActivity()).showCustomDialog(0, args);
										GAManager.sendGAEvent(GAManager.CashCatogary.Offer, 
												GAManager.CashAction.Complete, offer.getName(), offer.getPoint());
									} else {
										Toast.makeText(getActivity(), R.string.check_in_failed, Toast.LENGTH_SHORT).show();
									}
								}
							});
							
						}
					});
				} else if (pointId == 1) {
					((WallMainActivity)getActivity()).showCustomDialog(1);
				} else if (pointId == 2) {
					((WallMainActivity)getActivity()).showCustomDialog(2);
				} else if (pointId == 3 
						|| pointId == 4
						|| pointId == 5
						|| pointId == 6) {
					// When the special_alert preference holds a value, the ad wall for codes 3–6
					// opens at once. Otherwise the alert below is shown, and its click listener
					// does the same dispatch.
					if (Utils.isNotEmpty(IOUtils.getPreferenceValue("special_alert"))) {
						GAManager.sendGAEvent(GAManager.CashCatogary.Offer, 
								GAManager.CashAction.OwnClick, offer.getName(), offer.getPoint());
						if (pointId == 3) {
							CashManager.showAds();
						} else if (pointId == 4) {
							CashManager.showAarkiAds(getActivity());
						} else if (pointId == 5) {
							CashManager.showSuperrewards(getActivity());
						} else {
							CashManager.showTrialpay(getActivity());
						}
					} else {
						Context context = getActivity();
						CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
						String doubleCash = context.getString(R.string.special_alert_content_dub);
						String onceCash = context.getString(R.string.special_alert_content_once);
						// The two highlight strings are formatted into the message and then each
						// is coloured orange. indexOf marks only the first match, and a string
						// missing from the message is skipped.
						String msg_content = String.format(
								context.getString(R.string.special_alert_content), 
								doubleCash, onceCash);
						SpannableString ss = new SpannableString(msg_content);
						int index = msg_content.indexOf(doubleCash);
						if (index >= 0) {
							ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 
									index, index + doubleCash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						index = msg_content.indexOf(onceCash);
						if (index >= 0) {
							ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 
									index, index + onceCash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						dialog.setMessage(ss);
						Utils.w("ss = %s", ss);
						dialog.setClickListener(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GAManager.sendGAEvent(GAManager.CashCatogary.Offer, 
										GAManager.CashAction.OwnClick, offer.getName(), offer.getPoint());
								if (pointId == 3) {
									CashManager.showAds();
								} else if (pointId == 4) {
									CashManager.showAarkiAds(getActivity());
								} else if (pointId == 5) {
									CashManager.showSuperrewards(getActivity());
								} else {
									CashManager.showTrialpay(getActivity());
								}
							}
						});
						dialog.show();
					}
				}
			}
		}
	}

	@Override
	public void onDataChanged() {
		refreshData();
		((WallMainActivity)getActivity()).onDataChanged();
	}
	
}
