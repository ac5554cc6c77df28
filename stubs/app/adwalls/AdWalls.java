/*
 * STAND-IN for the four ad offer-wall SDKs that the special offers open (SS, Aarki, SuperRewards,
 * TrialPay). Those are outside ad services and are not rebuilt here: this class only keeps which
 * wall was set up for which user and, when a wall is opened, shows that in a toast and remembers
 * it (getLastOpened). Points earned on a real wall reach the app through the server
 * (OfferServer.creditWall stands for the wall's postback).
 */
package adwalls;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public final class AdWalls {

    public static final String SS = "SS";
    public static final String AARKI = "Aarki";
    public static final String SUPER_REWARDS = "SuperRewards";
    public static final String TRIALPAY = "TrialPay";

    private static final Map<String, String> users = new HashMap<String, String>();
    private static final Map<String, Context> contexts = new HashMap<String, Context>();
    private static Activity resumed;
    private static String lastOpened;

    private AdWalls() {
    }

    public static synchronized void init(String wall, Context context, String userId) {
        users.put(wall, userId);
        contexts.put(wall, context);
    }

    public static synchronized void onResume(Activity activity) {
        resumed = activity;
    }

    public static synchronized void onPause(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }

    public static synchronized void onDestroy(Activity activity) {
        contexts.values().remove(activity);
    }

    /** Opens the wall for its user; false when the wall was not set up. */
    public static synchronized boolean show(String wall, Context context) {
        Context shown = context != null ? context : resumed != null ? resumed : contexts.get(wall);
        String user = users.get(wall);
        if (shown == null || user == null) {
            Log.w("AdWalls", wall + " offer wall is not set up");
            return false;
        }
        lastOpened = wall + " offer wall for user " + user;
        Toast.makeText(shown, lastOpened, Toast.LENGTH_SHORT).show();
        return true;
    }

    public static synchronized String getLastOpened() {
        return lastOpened;
    }
}
