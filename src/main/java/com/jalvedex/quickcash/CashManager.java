/*
 * The app's core. It keeps the application context and this device's session with the server:
 * the token, points, invite code and offers from the login, the redeem options, and the points
 * gained since the last login that the points dialog shows once. Requests run on the HTTP workers;
 * their listeners are told there, and the data listeners are told on the main thread whenever the
 * data changes.
 */
package com.jalvedex.quickcash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalvedex.cache.CacheManager;
import com.jalvedex.gcm.CashGCMManager;
import com.jalvedex.http.URLRequest;
import com.jalvedex.offer.CashOffer;
import com.jalvedex.offer.ExchangeOption;
import com.jalvedex.offer.MobileExchangeOption;
import com.jalvedex.offer.MobileExchangeOptionManager;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import adwalls.AdWalls;

/**
 * All session state lives in static volatile fields; each reply builds fresh lists and then swaps
 * the references, so a reader holds either the old or the new list.
 */
public class CashManager {

    /**
     * Results arrive on the HTTP worker thread; ret tells success and args carry extras, such as
     * the name and points for credited requests.
     */
    public interface CashResultListener {
        void onFinish(boolean ret, Object... args);
    }

    /**
     * Called on the main thread through notifyDataChanged after a login with notify, a credit or a
     * redeem.
     */
    public interface CashDataRefreshListener {
        void onDataChanged();
    }

    /** The Facebook share text that the server sends with the login. */
    public static class ShareFBUnit {
        private final String name;
        private final String caption;
        private final String desc;
        private final String url;
        private final String iconUrl;

        /**
         * Missing or null keys read as empty strings.
         */
        ShareFBUnit(JSONObject json) {
            name = Utils.jsonString(json, "name", "");
            caption = Utils.jsonString(json, "caption", "");
            desc = Utils.jsonString(json, "desc", "");
            url = Utils.jsonString(json, "url", "");
            iconUrl = Utils.jsonString(json, "icon", "");
        }

        public String getName() {
            return name;
        }

        public String getCaption() {
            return caption;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    /** Name, description and package of the built-in offers: check-in, invite, fill in code. */
    public static final String[][] TOP_THREE_OFFERS = {
            {"Daily check-in", "Check in once a day for free coins", "0"},
            {"Invite friends", "Earn coins for each friend who enters your code", "1"},
            {"Enter invite code", "Enter a friend's invite code for coins", "2"},
    };

    /** The special offers, one for each ad offer wall. */
    private static final String[][] SPECIAL_OFFERS = {
            {"SS offers", "Complete partner offers", "3"},
            {"Aarki offers", "Complete partner offers", "4"},
            {"SuperRewards offers", "Complete partner offers", "5"},
            {"TrialPay offers", "Complete partner offers", "6"},
    };

    /**
     * The reply's "ret" must equal this for send to pass it to the handler; any other value, a
     * missing key or an unparsable body fails the listener.
     */
    private static final int RET_SUCCESS = 1;

    private static Context sContext;

    /**
     * Guarded by the class lock: add, remove, copy and exit are all synchronized on CashManager.
     */
    private static final ArrayList<CashDataRefreshListener> sListeners = new ArrayList<CashDataRefreshListener>();

    /**
     * Null until a login succeeds and after exit; request() sends it, and a null token goes out as
     * an empty param.
     */
    private static volatile String sToken;
    private static volatile int sPoint;
    private static volatile String sInviteCode = "";
    private static volatile int sInviteJob;
    private static volatile ShareFBUnit sShareFB;
    private static volatile ArrayList<CashOffer> sOffers = new ArrayList<CashOffer>();
    /**
     * Three counts that split sOffers into consecutive sections, built by readLogin.
     */
    private static volatile int[] sSectionCounts = new int[3];
    /**
     * Offers installed since the last login, as the login reply lists them; their points count
     * toward getPointOffset until clearLoginDialogData or the next login.
     */
    private static volatile ArrayList<CashOffer> sLastInstalledOffers = new ArrayList<CashOffer>();
    private static volatile int sInviteOthersPointOffset;
    private static volatile int sSSPointOffset;
    private static volatile ArrayList<ExchangeOption> sExchangeOptions = new ArrayList<ExchangeOption>();
    private static volatile ArrayList<MobileExchangeOptionManager> sMobileExchangeOptions = new ArrayList<MobileExchangeOptionManager>();

    /**
     * Keeps the application context rather than the caller's, then drops any session and all
     * listeners through exit before SysUtils is set up; calling it again resets the session.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        // Clears static state, listeners included, left from any earlier initialize in this
        // process.
        exit();
        SysUtils.initialize(sContext);
    }

    /** Makes sure the core is set up when an activity starts in a restarted process. */
    public static void init() {
        // Keys off sContext only, so a process whose statics were lost in a restart is set up
        // again, while a live one is left alone.
        if (sContext == null) {
            initialize(CashApplication.getApplication());
        }
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static CacheManager getCacheManager() {
        return CacheManager.getCacheManager();
    }

    public static String getToken() {
        return sToken;
    }

    public static int getPoint() {
        return sPoint;
    }

    public static String getInviteCode() {
        return sInviteCode;
    }

    public static int getInviteJob() {
        return sInviteJob;
    }

    public static ShareFBUnit getShareDescForFB() {
        return sShareFB;
    }

    public static ArrayList<CashOffer> getOffers() {
        return sOffers;
    }

    /** Offer counts per section: [0] featured, [1] install, [2] share. */
    public static int[] getSectionCounts() {
        return sSectionCounts;
    }

    public static ArrayList<ExchangeOption> getExchangeOptions() {
        return sExchangeOptions;
    }

    public static ArrayList<MobileExchangeOptionManager> getMobileExchangeOptions() {
        return sMobileExchangeOptions;
    }

    /**
     * Duplicates are ignored, so a listener added twice is told once per change and one remove
     * drops it.
     */
    public static synchronized void addDataNotifyListener(CashDataRefreshListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeDataNotifyListener(CashDataRefreshListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Returns a copy, so listeners can add or remove themselves during onDataChanged without
     * disturbing the loop in notifyDataChanged.
     */
    public static synchronized ArrayList<CashDataRefreshListener> getDataNotifyListener() {
        return new ArrayList<CashDataRefreshListener>(sListeners);
    }

    private static void notifyDataChanged() {
        // Listeners run on the main thread, at once when called there and otherwise posted; the
        // copy is taken when the runnable runs, not when notify is called.
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                for (CashDataRefreshListener listener : getDataNotifyListener()) {
                    listener.onDataChanged();
                }
            }
        });
    }

    /** Points gained since the last login: new installs, invites and special offers. */
    public static int getPointOffset() {
        // Example: invite_point 20, ss_point 5 and two installed offers of 10 and 30 points give
        // 65.
        int offset = sInviteOthersPointOffset + sSSPointOffset;
        for (CashOffer offer : sLastInstalledOffers) {
            offset += offer.getPoint();
        }
        return offset;
    }

    public static ArrayList<CashOffer> getLastInstalledOffers() {
        return sLastInstalledOffers;
    }

    public static int getInviteOthersPointOffset() {
        return sInviteOthersPointOffset;
    }

    public static int getSSPointOffset() {
        return sSSPointOffset;
    }

    /**
     * The points dialog is due only when the gain since the last login is positive;
     * clearLoginDialogData makes this false until the next login.
     */
    public static boolean shouldShowLoginDialog() {
        return getPointOffset() > 0;
    }

    public static void clearLoginDialogData() {
        sLastInstalledOffers = new ArrayList<CashOffer>();
        sInviteOthersPointOffset = 0;
        sSSPointOffset = 0;
    }

    /** Ends the session: its state and data listeners are dropped. */
    public static synchronized void exit() {
        // Listeners are cleared too, so screens registered earlier are no longer told of changes.
        sListeners.clear();
        sToken = null;
        sPoint = 0;
        sInviteCode = "";
        sInviteJob = 0;
        sShareFB = null;
        sOffers = new ArrayList<CashOffer>();
        sSectionCounts = new int[3];
        sExchangeOptions = new ArrayList<ExchangeOption>();
        sMobileExchangeOptions = new ArrayList<MobileExchangeOptionManager>();
        clearLoginDialogData();
    }

    /** Sends the request; the handler gets the reply when its ret is 1, else the listener fails. */
    private static void send(final URLRequest request, final CashResultListener listener,
            final ReplyHandler handler) {
        // Both outcomes are decided on the HTTP worker: a 200 reply whose JSON has ret 1 goes to
        // the handler, which then owns telling the listener; a non-JSON body, another ret, or an
        // HTTP or network error calls onFinish(false) when a listener exists.
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest r) {
                // The body is decoded as UTF-8; a null or empty body parses to null and counts as
                // a failure.
                JSONObject json = Utils.parseJsonObject(r.getString());
                if (json != null && Utils.jsonInt(json, "ret", 0) == RET_SUCCESS) {
                    handler.onReply(json);
                } else if (listener != null) {
                    listener.onFinish(false);
                }
            }

            @Override
            public void requestFailed(URLRequest r, int errorCode) {
                Utils.w("request failed %s", errorCode);
                if (listener != null) {
                    listener.onFinish(false);
                }
            }
        });
        // The delegate is set before start, since the worker may finish at any time after.
        request.start();
    }

    private interface ReplyHandler {
        void onReply(JSONObject json);
    }

    /**
     * Every session request carries the current token as its first POST param, which also makes it
     * a POST.
     */
    private static URLRequest request(String path) {
        URLRequest request = new URLRequest(path);
        request.addPostParam("token", sToken);
        return request;
    }

    /** Signs this device in; on success keeps its session and, with notify, tells the data listeners. */
    public static void login(final CashResultListener listener, final boolean notify) {
        // Login goes out without a token; the reply supplies one.
        URLRequest request = new URLRequest("login");
        request.addPostParam("uuid", SysUtils.UUID);
        request.addPostParam("android_id", SysUtils.ANDROID_ID);
        request.addPostParam("model", SysUtils.PHONE_MODEL);
        request.addPostParam("version", CashConfig.VERSION);
        ArrayList<String> packages = SysUtils.INSTALLED_PACKAGENAME;
        // Installed package names are sent comma-joined, or empty when SysUtils has no list.
        request.addPostParam("packages", packages == null ? ""
                : TextUtils.join(",", packages));
        // The login handler calls listener.onFinish without a null check, so login needs a
        // non-null listener; the credit, redeem and feedback handlers need one too.
        send(request, listener, new ReplyHandler() {
            @Override
            public void onReply(JSONObject json) {
                // State is stored before the listener hears success, so onFinish can read the new
                // token, points and offers.
                readLogin(json);
                listener.onFinish(true);
                if (notify) {
                    notifyDataChanged();
                }
                // The push id is registered after each successful login, once the token is stored.
                CashGCMManager.getGCMManager().registerId(sContext);
            }
        });
    }

    private static void readLogin(JSONObject json) {
        // A reply without a token leaves sToken null, so later requests go out with an empty
        // token.
        sToken = Utils.jsonString(json, "token", null);
        sPoint = Utils.jsonInt(json, "point", 0);
        sInviteCode = Utils.jsonString(json, "invite_code", "");
        sInviteJob = Utils.jsonInt(json, "invite_job", 0);
        JSONObject share = json.optJSONObject("share_fb");
        sShareFB = share == null ? null : new ShareFBUnit(share);

        ArrayList<CashOffer> offers = new ArrayList<CashOffer>();
        // Built-in offer points: check-in uses checkin_point, and both invite and enter-code use
        // invite_job.
        int[] points = {Utils.jsonInt(json, "checkin_point", 0), sInviteJob, sInviteJob};
        for (int i = 0; i < TOP_THREE_OFFERS.length; i++) {
            offers.add(new CashOffer(TOP_THREE_OFFERS[i][0], TOP_THREE_OFFERS[i][1],
                    TOP_THREE_OFFERS[i][2], null, null, points[i], 0));
        }
        // The four offer-wall entries follow the built-ins, each with 0 points.
        for (String[] special : SPECIAL_OFFERS) {
            offers.add(new CashOffer(special[0], special[1], special[2], null, null, 0, 0));
        }
        ArrayList<CashOffer> shareOffers = new ArrayList<CashOffer>();
        // Section 0 counts the seven fixed entries; example: a reply with five offers, two of type
        // 1, gives counts {7, 3, 2} and a list of built-ins, then three install offers, then two
        // share offers.
        int[] counts = {offers.size(), 0, 0};
        for (CashOffer offer : readOffers(Utils.getJsonArray(json, "offers"))) {
            if (offer.getType() == 1) {
                shareOffers.add(offer);
            } else {
                offers.add(offer);
                counts[1]++;
            }
        }
        // Share offers of type 1 go after all others, each group keeping its reply order.
        offers.addAll(shareOffers);
        counts[2] = shareOffers.size();
        sOffers = offers;
        sSectionCounts = counts;

        // These three values feed the points dialog and persist until clearLoginDialogData or the
        // next login replaces them.
        sLastInstalledOffers = readOffers(Utils.getJsonArray(json, "installed"));
        sInviteOthersPointOffset = Utils.jsonInt(json, "invite_point", 0);
        sSSPointOffset = Utils.jsonInt(json, "ss_point", 0);
    }

    private static ArrayList<CashOffer> readOffers(JSONArray array) {
        ArrayList<CashOffer> offers = new ArrayList<CashOffer>();
        // A missing array yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries for which getOffer returns null are skipped.
            CashOffer offer = CashOffer.getOffer(array.optJSONObject(i));
            if (offer != null) {
                offers.add(offer);
            }
        }
        return offers;
    }

    /** Points credited by a request: the listener gets (name, points) and the data changes. */
    private static ReplyHandler credit(final String name, final CashResultListener listener) {
        return new ReplyHandler() {
            @Override
            public void onReply(JSONObject json) {
                // The reply's point total replaces the local one; when it is absent the old value
                // stays.
                sPoint = Utils.jsonInt(json, "point", sPoint);
                // The added points go out as an Integer, 0 when the reply omits "add".
                listener.onFinish(true, name, Integer.valueOf(Utils.jsonInt(json, "add", 0)));
                notifyDataChanged();
            }
        };
    }

    public static void checkIn(CashResultListener listener) {
        // The listener hears the check-in offer's name with the credited points.
        send(request("checkin"), listener, credit(TOP_THREE_OFFERS[0][0], listener));
    }

    public static void invitedByOthers(String code, CashResultListener listener) {
        URLRequest request = request("invite");
        // The code is trimmed before sending; a null code throws here, on the caller's thread,
        // before any request.
        request.addPostParam("code", code.trim());
        send(request, listener, credit(TOP_THREE_OFFERS[2][0], listener));
    }

    /** Logs a share of an offer: type 0 Facebook, 1 WhatsApp; status 1 when it was posted. */
    public static void logShare(int offerId, int type, int status) {
        // No delegate is set, so the result is only logged by URLRequest and nothing is stored.
        URLRequest request = request("share");
        request.addPostParam("id", String.valueOf(offerId));
        request.addPostParam("type", String.valueOf(type));
        request.addPostParam("status", String.valueOf(status));
        request.start();
    }

    public static void getExchangeOption(final CashResultListener listener) {
        send(request("options"), listener, new ReplyHandler() {
            @Override
            public void onReply(JSONObject json) {
                // Both lists are built fully before being assigned, so readers never see a
                // half-filled list.
                ArrayList<ExchangeOption> options = new ArrayList<ExchangeOption>();
                JSONArray paypal = Utils.getJsonArray(json, "paypal");
                for (int i = 0; paypal != null && i < paypal.length(); i++) {
                    options.add(new ExchangeOption(paypal.optJSONObject(i)));
                }
                ArrayList<MobileExchangeOptionManager> mobiles = new ArrayList<MobileExchangeOptionManager>();
                JSONArray mobile = Utils.getJsonArray(json, "mobile");
                for (int i = 0; mobile != null && i < mobile.length(); i++) {
                    // Mobile options that share a name and point value are merged into one
                    // manager.
                    addMobileOption(mobiles, new MobileExchangeOption(mobile.optJSONObject(i)));
                }
                sMobileExchangeOptions = mobiles;
                sExchangeOptions = options;
                listener.onFinish(true);
            }
        });
    }

    /** One manager for each name and point, holding its prepaid and postpaid option. */
    private static void addMobileOption(ArrayList<MobileExchangeOptionManager> managers,
            MobileExchangeOption option) {
        // Linear search; example: options (A, 500, prepaid) and (A, 500, postpaid) end in one
        // manager, while (A, 1000) starts another.
        for (MobileExchangeOptionManager manager : managers) {
            if (manager.getPoint() == option.getPoint()
                    && manager.getName().equals(option.getName())) {
                manager.addExchangeOption(option);
                return;
            }
        }
        managers.add(new MobileExchangeOptionManager(option));
    }

    /** Redeems an option for a PayPal email, or for a phone number with its operator. */
    public static void exchangeCash(String account, int optionId, String operator,
            final CashResultListener listener) {
        // The account is saved before the request, under the email key when no operator is given
        // and under the phone key otherwise, so it is kept even when the redeem fails.
        IOUtils.savePreferenceValue(operator == null ? "exchange_email" : "exchange_phone_number",
                account);
        URLRequest request = request("exchange");
        request.addPostParam("account", account);
        request.addPostParam("id", String.valueOf(optionId));
        // The operator param is sent only for phone redeems.
        if (operator != null) {
            request.addPostParam("operator", operator);
        }
        send(request, listener, new ReplyHandler() {
            @Override
            public void onReply(JSONObject json) {
                // Redeem replies update points like credits but pass no extras to the listener.
                sPoint = Utils.jsonInt(json, "point", sPoint);
                listener.onFinish(true);
                notifyDataChanged();
            }
        });
    }

    public static void feedback(String email, String content, final CashResultListener listener) {
        URLRequest request = request("feedback");
        request.addPostParam("email", email);
        request.addPostParam("content", content);
        send(request, listener, new ReplyHandler() {
            @Override
            public void onReply(JSONObject json) {
                // Nothing is stored; success only needs ret 1.
                listener.onFinish(true);
            }
        });
    }

    // The special offers' ad offer walls (stand-ins: see stubs/app/adwalls).

    public static void initSSAds(Activity activity) {
        // Each ad wall is keyed by the device UUID.
        AdWalls.init(AdWalls.SS, activity, SysUtils.UUID);
    }

    public static void resumeAds(Activity activity) {
        AdWalls.onResume(activity);
    }

    public static void pauseAds(Activity activity) {
        AdWalls.onPause(activity);
    }

    public static void releaseAds(Activity activity) {
        AdWalls.onDestroy(activity);
    }

    /**
     * Aarki is set up with the application context, while the other walls take the activity.
     */
    public static void initAarki() {
        AdWalls.init(AdWalls.AARKI, sContext, SysUtils.UUID);
    }

    public static void initTrialpay(Activity activity) {
        AdWalls.init(AdWalls.TRIALPAY, activity, SysUtils.UUID);
    }

    public static void showAds() {
        AdWalls.show(AdWalls.SS, null);
    }

    public static void showAarkiAds(Activity activity) {
        AdWalls.show(AdWalls.AARKI, activity);
    }

    public static void showSuperrewards(Activity activity) {
        // SuperRewards is initialised again on each show, with the given activity.
        AdWalls.init(AdWalls.SUPER_REWARDS, activity, SysUtils.UUID);
        AdWalls.show(AdWalls.SUPER_REWARDS, activity);
    }

    public static void showTrialpay(Activity activity) {
        AdWalls.show(AdWalls.TRIALPAY, activity);
    }
}
