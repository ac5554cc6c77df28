/*
 * Runs the app's main screen: a two-page pager of offer fragments with tab highlighting, a points
 * title, and dialogs for login rewards, invites, invite codes, redeeming and sharing. Startup
 * initialises CashManager, shows a shared progress dialog and starts login; the result comes back
 * through onFinish, and onDataChanged later hides the progress dialog and calls refreshData, which
 * may open the login reward dialog. Every network request started from a dialog shows the same
 * mProgressDialog and reports back through a CashResultListener, whose UI work is posted through
 * UIUtils.runInHandlerThread. The lifecycle methods forward to the Facebook UiLifecycleHelper,
 * Google Analytics and CashManager's ad hooks in matching start/stop pairs.
 */
package com.jalvedex.quickcash;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalor.offercash.R;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FacebookDialog.PendingCall;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.jalvedex.offer.BaseOption;
import com.jalvedex.offer.CashOffer;
import com.jalvedex.offer.ExchangeOption;
import com.jalvedex.offer.MobileExchangeOptionManager;
import com.jalvedex.quickcash.CashManager.CashResultListener;
import com.jalvedex.quickcash.CashManager.ShareFBUnit;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.CustomFeedbackDialog;
import com.jalvedex.view.CustomMobileDialog;
import com.jalvedex.view.CustomNormalDialog;
import com.jalvedex.view.WallCardFragment;
import com.jalvedex.view.WallListFragment;

import java.util.ArrayList;

/**
 * Passes itself to CashManager.login as the result listener, and handles clicks on the two tabs
 * and the feedback icon.
 */
public class WallMainActivity extends FragmentActivity implements CashResultListener,
        OnClickListener {

    /**
     * One progress dialog is shared by login, redeem, mobile recharge and invite-code requests.
     * showProgressDialog creates it on first use, and it is reused after that.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Shows the current point balance as plain digits; only refreshData writes it.
     */
    private TextView mTitleTextView;

    private ImageView mFeedbackImageView;

    /**
     * The selected state of this tab and mRedeemTab mirrors the pager page. Offers is page 0 and
     * redeem is page 1.
     */
    private RelativeLayout mOffersTab;

    private RelativeLayout mRedeemTab;

    private ViewPager mViewPager;

    /**
     * Facebook lifecycle helper. It gets onCreate, onResume, onPause, onSaveInstanceState,
     * onDestroy and onActivityResult, so the SDK can finish login and dialog calls across activity
     * restarts.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * The pager pages in fixed order: index 0 is the list fragment and index 1 is the card
     * fragment. onClick and the page listener both hard-code these two indexes.
     */
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.i("MainActivity onCreate...");

        // Must run before any other CashManager call in this method, including
        // getDataNotifyListener below and login further down.
        CashManager.init();

        setContentView(R.layout.wall_main);

        mTitleTextView = (TextView) findViewById(R.id.main_title_text);
        mFeedbackImageView = (ImageView) findViewById(R.id.main_title_feedback_icon);
        mFeedbackImageView.setOnClickListener(this);

        mOffersTab = (RelativeLayout) findViewById(R.id.main_tab_offers_layout);
        mOffersTab.setOnClickListener(this);

        mRedeemTab = (RelativeLayout) findViewById(R.id.main_tab_redeem_layout);
        mRedeemTab.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

        // A non-empty data-notify listener only causes a warning log with the pager's child count.
        // The fragments and adapter are built the same way in either case.
        boolean isForceToStartBySystem = Utils
                .isNotEmpty(CashManager.getDataNotifyListener());
        if (isForceToStartBySystem) {
            Utils.w("viewpager is exist, so did not set it %s", mViewPager.getChildCount());
        }

        fragmentList = new ArrayList<Fragment>();
        WallListFragment listFragment = new WallListFragment();
        fragmentList.add(listFragment);
        Utils.d("WallListFragment fragmentList in oncreate   %s", listFragment.hashCode());
        WallCardFragment cardFragment = new WallCardFragment();
        fragmentList.add(cardFragment);

        // The adapter returns the same fragment instances held in fragmentList, so getCount is 2
        // and getItem only accepts 0 or 1.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int index) {
                return fragmentList.get(index);
            }
        };
        mViewPager.setAdapter(adapter);
        // Set by hand because the page listener is registered after the adapter and only reacts to
        // later page changes.
        mOffersTab.setSelected(true);

        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Each selection updates both tabs, so only one stays highlighted. For example,
                // moving to page 1 clears the offers tab and selects the redeem tab.
                mOffersTab.setSelected(index == 0);
                mRedeemTab.setSelected(index == 1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Shown before login starts. It is hidden either by onFinish when login fails or by
        // onDataChanged when data arrives.
        showProgressDialog();
        // The result comes back through this activity's onFinish, because the activity itself is
        // the CashResultListener passed here.
        CashManager.login(this, true);

        // No session callback is given here. publishFeedDialog supplies its own StatusCallback for
        // each share request.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        // Sets up ads. It is paired with resumeAds in onResume, pauseAds in onPause and releaseAds
        // in onDestroy.
        CashManager.initSSAds(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees when this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forwarded result lets the Facebook helper complete any pending dialog call. The
        // callback only logs success or the error text.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {

            @Override
            public void onError(PendingCall pendingCall, Exception error, Bundle data) {
                Utils.e(String.format("facebook  Error: %s", error.toString()));
            }

            @Override
            public void onComplete(PendingCall pendingCall, Bundle data) {
                Utils.i("facebook Success!");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the app id from the facebook_id string resource. It is balanced by deactivateApp in
        // onPause.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_id));
        uiHelper.onResume();
        CashManager.resumeAds(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        uiHelper.onPause();
        CashManager.pauseAds(this);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before ads are released and CashManager.exit runs, so
        // no dialog stays attached to a destroyed window.
        super.onDestroy();
        uiHelper.onDestroy();
        dismissProgressDialog();
        CashManager.releaseAds(this);
        CashManager.exit();
    }

    /**
     * The first call uses ProgressDialog.show with indeterminate and cancelable set to true, which
     * already displays the dialog. Back can dismiss it, but a touch outside cannot. Later calls
     * re-show it only while the activity is not finishing and the dialog is hidden, and they print
     * any exception from show instead of throwing.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        } else if (!isFinishing() && !mProgressDialog.isShowing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden. It can therefore be
     * called from several result paths, such as onFinish on failure and onDataChanged, without
     * harm.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Handles the login result. UI work is posted through UIUtils.runInHandlerThread. On success,
     * two further CashManager init calls run and the progress dialog stays up until onDataChanged
     * hides it. On failure, the dialog is dismissed and a connection toast is shown.
     */
    @Override
    public void onFinish(final boolean ret, Object... args) {
      Utils.d(" activity ret = "+ret);
      UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (ret) {
                    CashManager.initAarki();
                    CashManager.initTrialpay(WallMainActivity.this);
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "Check your connection and try again",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Ends the loading state and updates the title and the optional login reward dialog through
     * refreshData.
     */
    public void onDataChanged() {
        Utils.d(" onDataChanged in MainActivity");
        dismissProgressDialog();
        refreshData();
    }

    /**
     * Builds one CustomNormalDialog from an integer type: 0 login reward, 1 invite others, 2 enter
     * invite code, 3 exchange succeeded, 4 not enough points, 5 confirm redeem, 6 share offer.
     * args carries per-type data, such as a BaseOption for types 3 to 5 or a CashOffer for type 6.
     * Types 3 and 4 return without showing anything when that argument is missing. The shared
     * button listener at the end acts only for types 2 and 5.
     */
    @SuppressLint("NewApi")
    public void showCustomDialog(final int type, Object... args) {
        final CustomNormalDialog dialog = new CustomNormalDialog(this);
        dialog.setType(type);
        // A negativeId of 0 means the dialog has no negative button; only type 5 sets one.
        int positiveId = 0, negativeId = 0;
        switch (type) {
            case 0: // initial points
                positiveId = R.string.dialog_login_button;
                dialog.setTitle(getString(R.string.dialog_title_login));
                boolean single = true;
                // Default reward amount. It is replaced by args[1] when the dialog is opened from
                // a successful invite-code submission.
                int increasePoint = CashManager.getPointOffset();
                String msg = "";
                // With no args, the third message line lists each newly installed offer name, then
                // the invite line if invite points were earned, then the special-offer line if
                // those points are positive. Each line adds one to count. For example, two new
                // installs plus invite points give three lines and count 3.
                if (args == null || args.length == 0) {
                    ArrayList<CashOffer> lastOffers = CashManager.getLastInstalledOffers();
                    StringBuilder sb = new StringBuilder();

                    int count = 0;
                    for (CashOffer lastOffer : lastOffers) { // new install offers
                        sb.append(lastOffer.getName());
                        sb.append("\n");
                        count++;
                    }
                    if (CashManager.getInviteOthersPointOffset() > 0) {
                        sb.append(CashManager.TOP_THREE_OFFERS[1][0]);
                        sb.append("\n");
                        count++;
                    }

                    if (CashManager.getSSPointOffset() > 0) {
                        sb.append(getString(R.string.special_offer_name));
                        sb.append("\n");
                        count++;
                    }

                    msg = sb.toString();
                    // Only a count of exactly 1 picks the singular toast string. Counts of 0, 2 or
                    // more use the plural form.
                    single = count == 1;
                } else {
                    // Given args, they must hold the message String at index 0 and the Integer
                    // points at index 1, in that order, as sent by the invite-code success path.
                    msg = (String) args[0];
                    increasePoint = (Integer) args[1];
                }

                // The three-character placeholder is covered by a coin ImageSpan, and the rest
                // shows the gain. For increasePoint 50, the text is "^^^  +50": the image spans
                // indexes 0 to 3, and the size, bold and orange spans cover all 8 characters.
                String replaceString = "^^^";
                String increasePoints = new StringBuilder(replaceString).append("  +").append(
                        increasePoint).toString();
                SpannableString pointsSpannableString = new SpannableString(increasePoints);
                Bitmap b = BitmapFactory.decodeResource(getResources(),
                        R.drawable.coins_congratulations);
                // Scales the coin bitmap using UIUtils.rp(30) for both bounds before it becomes
                // the bottom-aligned image span.
                b = UIUtils.createScaledBitmapFillWidth(b, UIUtils.rp(30), UIUtils.rp(30));
                pointsSpannableString.setSpan(new ImageSpan(this, b, ImageSpan.ALIGN_BOTTOM), 0,
                        replaceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second constructor argument true makes 28 a dip size rather than raw pixels.
                pointsSpannableString.setSpan(
                        new AbsoluteSizeSpan(28, true), 0, increasePoints.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pointsSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                        increasePoints.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pointsSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.orange)), 0, increasePoints.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String value = String.format(getString(R.string.exchange_coints), increasePoint);
                String toastString = String.format(
                        getString(single ? R.string.dialog_login_toast_singular
                                : R.string.dialog_login_toast_plural), value);
                SpannableString bottomSpan = new SpannableString(toastString);
                // Colours only the formatted points value inside the toast sentence. This assumes
                // the format string contains the value unchanged, so indexOf finds it.
                int index = toastString.indexOf(value);
                bottomSpan.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.orange)), index,
                        value.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL, Gravity.LEFT);
                dialog.setMessage(pointsSpannableString, bottomSpan);
                // The third line carries the plain list of offer names built above, or the message
                // passed in args.
                dialog.setMessageThird(msg, null);
                break;
            case 1: // invite others
                dialog.setTitle(getString(R.string.dialog_title_top_invte));
                positiveId = R.string.dialog_later;

                // Formats the invite reward with the same coin string as other dialogs, so the
                // same substring can be found and coloured in the title sentence.
                String cointPart = String.format(getString(R.string.exchange_coints),
                        CashManager.getInviteJob());
                String originalString = String.format(
                        getString(R.string.dialog_title_invite), cointPart);
                SpannableString topSpannableString = new SpannableString(originalString);
                index = originalString.indexOf(cointPart);
                topSpannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.orange)), index,
                        cointPart.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The user's own invite code is shown in the bottom line: orange, bold and 18 dip,
                // applied to exactly its span of characters.
                String inviteCode = CashManager.getInviteCode();
                String bottomString = String.format(
                        getString(R.string.dialog_invite_code_toast), inviteCode);
                SpannableString bottomSpannableString = new SpannableString(bottomString);
                index = bottomString.indexOf(inviteCode);
                bottomSpannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.orange)), index,
                        inviteCode.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomSpannableString.setSpan(
                        new AbsoluteSizeSpan(18, true), index,
                        inviteCode.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomSpannableString.setSpan(new StyleSpan(Typeface.BOLD), index,
                        inviteCode.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL);
                dialog.setMessage(topSpannableString, bottomSpannableString);
                // The share row's click handler reads the target from each item view's Integer
                // tag: 1 Facebook, 2 WhatsApp, 3 store page. The url built below is the store web
                // link for this package.
                dialog.showShareItems(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int type = (Integer) v.getTag();
                        String url = "https://play.google.com/store/apps/details?id="
                                + getPackageName();
                        switch (type) {
                            case 1: // Facebook
                                // Uses the server-supplied Facebook share text when CashManager
                                // has one, and otherwise the string resources. The offerId is 0,
                                // so publishFeedDialog never logs this share.
                                ShareFBUnit fb = CashManager.getShareDescForFB();
                                if (fb != null) {
                                    publishFeedDialog(fb.getName(), fb.getCaption(), fb.getDesc(),
                                            fb.getUrl(), fb.getIconUrl(), 0);
                                } else {
                                    publishFeedDialog(getString(R.string.share_facebook_name),
                                            getString(R.string.share_facebook_caption),
                                            getString(R.string.share_facebook_desc), url,
                                            "http://cdn.example/icon", 0);
                                }
                                break;
                            case 2: // WhatsApp
                                // Checks the SysUtils install flag first. startActivity is still
                                // wrapped because an ACTION_SEND intent limited to the WhatsApp
                                // package fails if that package cannot handle it.
                                if (!SysUtils.WHATSAPP_INSTALLED) {
                                    Toast.makeText(getBaseContext(), "WhatsApp not Installed",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The message format takes the user's invite code first and the
                                // store link second.
                                String text = String.format(
                                        getString(R.string.share_whatsapp_msg), CashManager.getInviteCode(), url);
                                Intent waIntent = new Intent(Intent.ACTION_SEND);
                                waIntent.setType("text/plain");
                                waIntent.putExtra(Intent.EXTRA_TEXT, text);
                                waIntent.setPackage("com.whatsapp");
                                try {
                                    startActivity(waIntent);
                                } catch (Exception e) {
                                    Toast.makeText(getBaseContext(), "WhatsApp not Installed",
                                            Toast.LENGTH_SHORT).show();
                                    Utils.e("whats app exception %s", e);
                                }
                                break;
                            case 3: // Google Play
                                // Switches to the market scheme so the store app opens directly
                                // instead of the web page used for sharing.
                                url = "market://details?id="
                                        + getPackageName();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                                break;
                            default:
                                break;
                        }
                    }
                }, true);
                break;
            // The invite-code entry dialog has no title. The submitted code is read later from
            // getInputViewTop in the button listener.
            case 2: // fill in invite code
                positiveId = R.string.dialog_submit;

                cointPart = String.format(getString(R.string.exchange_coints),
                        CashManager.getInviteJob());
                originalString = String.format(
                        getString(R.string.dialog_title_fill_code), cointPart);
                topSpannableString = new SpannableString(originalString);
                index = originalString.indexOf(cointPart);
                topSpannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.orange)), index,
                        cointPart.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                dialog.setMessage(topSpannableString, null);
                dialog.setMessageGravity(Gravity.FILL,
                        Gravity.CENTER);
                dialog.setInputHint(true, false, null, null);
                break;
            case 3: // exchange succeeded
                positiveId = R.string.dialog_title_succ_ok;
                // The option argument is required. When it is null, the method returns before
                // setButtons, so nothing is shown.
                BaseOption option = null;
                if (args != null && args.length > 0) {
                    option = (BaseOption) args[0];
                }
                if (option != null) {
                    dialog.setTitle(getString(R.string.dialog_title_succ));
                    cointPart = String.format(getString(R.string.exchange_coints),
                            option.getPoint());
                    // Formats points, option name and a payout-type word. The word is the paypal
                    // string for ExchangeOption instances and the mobile string for any other
                    // BaseOption.
                    String succMsg = String.format(
                            getString(R.string.dialog_title_succ_toast), cointPart,
                            option.getName(), getString(option instanceof ExchangeOption ?
                                    R.string.dialog_title_succ_toast_type_paypal :
                                    R.string.dialog_title_succ_toast_type_mobile));
                    SpannableString topSpannableString2 = new SpannableString(succMsg);
                    // Both the points text and the option name are found by indexOf and coloured
                    // orange. The name colour lands on its first occurrence in the message.
                    index = succMsg.indexOf(cointPart);
                    topSpannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.orange)), index, cointPart.length() + index,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    index = succMsg.indexOf(option.getName());
                    topSpannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.orange)), index, option.getName().length() + index,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    dialog.setMessage(topSpannableString2, null);
                } else {
                    return;
                }
                break;
            case 4: // not enough points
                positiveId = R.string.dialog_later;

                // The header line is styled as a whole: orange, 25 dip and bold.
                String redeem = getString(R.string.dialog_title_top_not_enough);
                SpannableString topSpannableString3 = new SpannableString(redeem);
                topSpannableString3.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0,
                        redeem.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                topSpannableString3.setSpan(
                        new AbsoluteSizeSpan(25, true), 0, redeem.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                topSpannableString3.setSpan(new StyleSpan(Typeface.BOLD), 0, redeem.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                BaseOption option2 = null;
                if (args != null && args.length > 0) {
                    option2 = (BaseOption) args[0];
                }
                if (option2 != null) {
                    // Points still needed is the option price minus the current balance. For
                    // example, an option costing 1000 with a balance of 640 shows 360.
                    String coints = String.valueOf(option2.getPoint() - CashManager.getPoint());
                    String giftValue = option2.getName();
                    String typeName = getString(option2 instanceof ExchangeOption ?
                            R.string.dialog_title_succ_toast_type_paypal :
                            R.string.dialog_title_succ_toast_type_mobile);
                    bottomString = String.format(getString(R.string.dialog_title_not_enough),
                            coints, giftValue, typeName);
                    bottomSpannableString = new SpannableString(bottomString);
                    index = bottomString.indexOf(coints);
                    bottomSpannableString.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.orange)), index,
                            coints.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The dialog_title_not_enough resource holds the same three-character
                    // placeholder, which is replaced here by a smaller coin image scaled with
                    // UIUtils.rp(18).
                    String replace = "^^^";
                    index = bottomString.indexOf(replace);
                    b = BitmapFactory.decodeResource(getResources(),
                            R.drawable.coins_congratulations);
                    b = UIUtils.createScaledBitmapFillWidth(b, UIUtils.rp(18), UIUtils.rp(18));
                    bottomSpannableString.setSpan(
                            new ImageSpan(this, b), index,
                            replace.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL, Gravity.LEFT);
                    dialog.setMessage(topSpannableString3, bottomSpannableString);
                } else {
                    return;
                }
                break;
            case 5: // exchange
                positiveId = R.string.dialog_confirm;
                negativeId = R.string.dialog_cancel;

                // Reuses the option variable from case 3. A null option is allowed here and turns
                // the points and gift parts into empty format arguments.
                option = null;
                if (args != null && args.length > 0) {
                    option = (BaseOption) args[0];
                }
                dialog.setTitle(getString(R.string.dialog_title_redeem));
                // A previously saved exchange email pre-fills both the email and confirm fields.
                // The redeem request later reads only the top field.
                String email = IOUtils.getPreferenceValue("exchange_email");
                dialog.setInputHint(true, true, getString(R.string.input_email), getString(R.string.confirm_email));
                if (Utils.isNotEmpty(email)) {
                    dialog.setInputs(email, email);
                }

                // The option is stored on the dialog so the button listener can read it back
                // through getValue after the user confirms.
                dialog.setValue(option);

                String coints = String.format(getString(R.string.exchange_coints),
                        option == null ? "" : option.getPoint());
                String giftValue = String.format(getString(R.string.exchange_gift_value),
                        option == null ? "" : option.getName());
                bottomString = String.format(
                        getString(R.string.exchange_toast), coints, giftValue);
                bottomSpannableString = new SpannableString(bottomString);
                index = bottomString.indexOf(coints);
                // The points text and gift value are located separately, so each gets its own
                // orange span even when they appear in either order.
                int index2 = bottomString.indexOf(giftValue);
                bottomSpannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.orange)), index,
                        coints.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomSpannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.orange)), index2,
                        giftValue.length() + index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                dialog.setMessage(null, bottomSpannableString);
                break;
            // The share-offer dialog reuses the invite title. Its message shows the offer's
            // points, or an empty argument when no offer was passed.
            case 6: // share offer
                dialog.setTitle(getString(R.string.dialog_title_top_invte));
                positiveId = R.string.dialog_later;
                CashOffer selectedOffer = null;
                if (args != null && args.length > 0) {
                    selectedOffer = (CashOffer) args[0];
                }
                dialog.setMessage(String.format(
                        getString(R.string.dialog_share_toast), selectedOffer == null ? "" : selectedOffer.getPoint()), null);
                // A final copy is made so the click listener below can use the selected offer.
                final CashOffer offer = selectedOffer;
                dialog.showShareItems(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int type = (Integer) v.getTag();
                        switch (type) {
                            case 1: // Facebook
                                // Passes the offer's id, so a story that posts successfully is
                                // logged again by publishFeedDialog with 0 and 1 as the last two
                                // arguments.
                                publishFeedDialog(offer.getFbName(), offer.getFbCaption(),
                                        offer.getFbDesc(), offer.getWholeClickUrl(),
                                        offer.getIcon(),
                                        offer.getId());
                                break;
                            case 2: // WhatsApp
                                if (!SysUtils.WHATSAPP_INSTALLED) {
                                    Toast.makeText(getBaseContext(), "WhatsApp not Installed",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Sends the offer's prepared WhatsApp text as-is. The missing-app
                                // check above returns early, which skips the share log below.
                                String text = offer.getWaContent();
                                Intent waIntent = new Intent(Intent.ACTION_SEND);
                                waIntent.setType("text/plain");
                                waIntent.putExtra(Intent.EXTRA_TEXT, text);
                                waIntent.setPackage("com.whatsapp");
                                try {
                                    startActivity(waIntent);
                                } catch (Exception e) {
                                    Toast.makeText(getBaseContext(), "WhatsApp not Installed",
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                        // Runs for every tap that reaches the end of the switch. type minus one
                        // gives 0 for Facebook and 1 for WhatsApp; an unknown tag still logs with
                        // its own value minus one.
                        CashManager.logShare(offer.getId(), type - 1, 0);
                    }
                }, false);
                break;
        }

        // The positive label comes from positiveId, and the negative label is null when negativeId
        // is 0. The listener branches only on the dialog type: types 0, 1 and 4 just close.
        dialog.setButtons(getString(positiveId),
                negativeId == 0 ? null : getString(negativeId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (type == 0
                                || type == 1
                                || type == 4) {

                        } else if (type == 5) { // Redeem
                            // Redeem goes ahead only for a stored option with a non-zero id. It
                            // first sends a withdraw analytics event carrying the option's name
                            // and points.
                            BaseOption option = (BaseOption) dialog.getValue();
                            if (option != null && option.getId() != 0) {
                                GAManager.sendGAEvent(GAManager.CashCatogary.Cash,
                                        GAManager.CashAction.Withdraw,
                                        option.getName(), option.getPoint());
                                showProgressDialog();
                                // The email typed in the top input is sent with the option id and
                                // no carrier. Failure reopens the dialog as type 4 for the same
                                // option, and success as type 3.
                                CashManager.exchangeCash(dialog.getInputViewTop().toString(),
                                        option.getId(), null, new CashResultListener() {
                                            @Override
                                            public void onFinish(final boolean ret, Object... args) {
                                                dismissProgressDialog();
                                                UIUtils.runInHandlerThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!ret) {
                                                            showCustomDialog(4,
                                                                    dialog.getValue());
                                                        } else {
                                                            showCustomDialog(3,
                                                                    dialog.getValue());
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            }
                        } else if (type == 2) {
                            // The typed invite code is submitted. On success the returned params
                            // are passed unchanged to type 0, which expects message and points in
                            // that order.
                            showProgressDialog();
                            CashManager.invitedByOthers(dialog.getInputViewTop().toString(),
                                    new CashResultListener() {
                                        @Override
                                        public void onFinish(final boolean ret, final Object... params) {
                                            Utils.d(" invitedBy other ret = %s", ret);
                                            dismissProgressDialog();
                                            UIUtils.runInHandlerThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ret) {
                                                        showCustomDialog(
                                                                0,
                                                                params);
                                                        String name = "";
                                                        int point = 0;
                                                        // Analytics uses the name and points only when at
                                                        // least two params came back; otherwise it sends an
                                                        // empty name and 0.
                                                        if (params != null && params.length > 1) {
                                                            name = (String) params[0];
                                                            point = (Integer) params[1];
                                                        }
                                                        GAManager.sendGAEvent(
                                                                GAManager.CashCatogary.Offer,
                                                                GAManager.CashAction.Complete, name,
                                                                point);
                                                    } else {
                                                        Toast.makeText(getBaseContext(),
                                                                R.string.invite_code_error,
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                }, null);
        dialog.show();
    }

    /**
     * Shows the feedback dialog. On submit it sends an analytics event, then the two input texts
     * to CashManager.feedback, and reports success or failure with a short toast.
     */
    public void showFeedbackDialog() {
        final CustomFeedbackDialog feedbackDialog = new CustomFeedbackDialog(this);
        feedbackDialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GAManager.sendGAEvent(GAManager.CashCatogary.Feedback,
                        GAManager.CashAction.Feedback, null, 0L);
                CashManager.feedback(feedbackDialog.getInputViewTop().toString(),
                        feedbackDialog.getInputViewBottom().toString(), new CashResultListener() {
                            @Override
                            public void onFinish(final boolean ret, Object... params) {
                                UIUtils.runInHandlerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                ret ? R.string.feed_back_ret_succ
                                                        : R.string.feed_back_ret_failed,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
            }
        });
        feedbackDialog.show();
    }

    /**
     * Opens the mobile recharge dialog for one option manager. It starts with
     * setPreSelected(true), which matches radio button 1. The message highlights the points and
     * option name only where indexOf finds them. Confirming sends the input text, option id and
     * chosen spinner entry, then shows dialog 4 on failure or dialog 3 on success.
     * showCustomDialog casts that argument to BaseOption.
     */
    public void showMobileDialog(final MobileExchangeOptionManager option) {
        option.setPreSelected(true);
        final CustomMobileDialog mobileDialog = new CustomMobileDialog(this);
        mobileDialog.setTitle(getString(R.string.mobile_recharge_title));
        String cointPart = String.format(getString(R.string.exchange_coints), option.getPoint());
        String name = option.getName();
        String msg = String.format(getString(R.string.mobile_recharge_msg), cointPart, name);
        SpannableString spannable = new SpannableString(msg);
        int index = msg.indexOf(cointPart);
        if (index >= 0) {
            spannable.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.orange)), index,
                    cointPart.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        index = msg.indexOf(name);
        if (index >= 0) {
            spannable.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.orange)), index,
                    name.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mobileDialog.setMessage(spannable);
        mobileDialog.setSpinnerData(option.getExchangeOption().getOperators());
        mobileDialog.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                option.setPreSelected(checkedId == R.id.dialog_mobile_radio_button1);
                Utils.d("radio checked id = %s option = %s", checkedId, option);
                // The operator list is reloaded from option.getExchangeOption() after
                // setPreSelected changes, so the spinner matches the current radio choice.
                mobileDialog.setSpinnerData(option.getExchangeOption().getOperators());
            }
        });

        mobileDialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.d("mobile exchange click ");
                showProgressDialog();
                CashManager.exchangeCash(mobileDialog.getInputView()
                        .toString(), option.getId(), mobileDialog
                        .getSpinnerSelectedString(), new CashResultListener() {
                    @Override
                    public void onFinish(final boolean ret, Object... args) {
                        dismissProgressDialog();
                        UIUtils.runInHandlerThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!ret) {
                                    showCustomDialog(4,
                                            option);
                                } else {
                                    showCustomDialog(3,
                                            option);
                                }
                            }
                        });
                    }
                });
            }
        });
        mobileDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == mOffersTab) {
            // Only the pager is moved here; the page-change listener then updates both tab
            // highlights.
            mViewPager.setCurrentItem(0);
        } else if (v == mRedeemTab) {
            mViewPager.setCurrentItem(1);
        } else if (v == mFeedbackImageView) {
            showFeedbackDialog();
        }
    }

    /**
     * Posted through UIUtils.runInHandlerThread. It sets the title to the current balance and
     * shows the login reward dialog only when CashManager says so. The login dialog data is then
     * cleared whether or not it was shown, so a later refresh does not show it again.
     */
    private void refreshData() {
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                mTitleTextView.setText(String.valueOf(CashManager.getPoint()));
                if (CashManager.shouldShowLoginDialog()) {
                    showCustomDialog(0);
                }
                CashManager.clearLoginDialogData();
            }
        });
    }

    /**
     * If the active session is neither opened nor closed, it is opened for read with the given
     * callback. Otherwise openActiveSession is called with the login UI allowed, which passes the
     * same callback.
     */
    public void loginFacebook(final StatusCallback statusCallback) {
        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }

    /**
     * Logs in to Facebook first. Once the session reports an opened state, it shows a feed dialog
     * with the given name, caption and description; link and picture are added only when
     * non-empty. A returned post_id means the story was posted, and it is logged only for offerId
     * greater than 0. No post_id, or a cancel exception, shows "Publish cancelled", and any other
     * error shows "Error posting story".
     */
    private void publishFeedDialog(final String name, final String caption, final String desc,
            final String url, final String iconUrl, final int offerId) {
        Utils.d("publishFeedDialog name = %s caption = %s desc = %s url = %s, iconurl = %s", name,
                caption, desc, url, iconUrl);
        StatusCallback statusCallback = new StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {

                // An exception is only logged; the state checks below still decide whether to show
                // the dialog.
                if (exception != null) {
                    Utils.e("facebook exception %s", exception);
                }
                if (state.isOpened()) {
                    Utils.d("facebook login opened");
                    Bundle params = new Bundle();
                    params.putString("name", name);
                    params.putString("caption", caption);
                    params.putString("description", desc);

                    if (Utils.isNotEmpty(url)) {
                        params.putString("link", url);
                    }
                    if (Utils.isNotEmpty(iconUrl)) {
                        params.putString("picture", iconUrl);
                    }
                    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(WallMainActivity.this,
                            Session.getActiveSession(), params))
                            .setOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    if (error == null) {
                                        // Story posted: log the share for offers
                                        final String postId = values.getString("post_id");
                                        if (postId != null) {
                                            if (offerId > 0) {
                                                CashManager.logShare(offerId,
                                                        0, 1);
                                            }
                                        } else {
                                            // User clicked the Cancel button
                                            Toast.makeText(getApplicationContext(),
                                                    "Publish cancelled",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        // User clicked the "x" button
                                        Toast.makeText(getApplicationContext(), "Publish cancelled",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Generic, ex: network error
                                        Toast.makeText(getApplicationContext(),
                                                "Error posting story",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .build();
                    feedDialog.show();
                } else if (state.isClosed()) {
                    Utils.d("facebook login closed");
                }
            }
        };
        loginFacebook(statusCallback);
    }
}
