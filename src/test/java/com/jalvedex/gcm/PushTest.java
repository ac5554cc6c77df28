/*
 * Tests for push messaging: storing the registration id and uploading it after login, keeping a
 * refused id for a later retry, turning push broadcasts into notifications, restarting
 * notification ids after a day, forwarding the install referrer, and the social login reached from
 * the invite dialog. The GCM manager keeps its state in a SharedPreferences file named after its
 * class, which the tests read and edit directly. A separate gcm_google_pre_store preference, read
 * through IOUtils, holds an id that has not yet reached the server.
 */
package com.jalvedex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvedex.AppTestBase;
import com.jalvedex.quickcash.WallMainActivity;
import com.jalvedex.utils.IOUtils;
import com.quatalor.offercash.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import offerserver.Host;

public class PushTest extends AppTestBase {

    private SharedPreferences gcmPreferences() {
        // The preferences file the manager itself writes, named by CashGCMManager's simple class
        // name.
        return app.getSharedPreferences(CashGCMManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    @Test
    public void afterLoginTheRegistrationIdReachesTheServerAndIsKeptWithTheAppVersion() {
        launchMain();
        // Registration finishes after login on its own schedule, so the test waits for the stored
        // id before reading it.
        Host.waitUntil(() -> gcmPreferences().contains(CashGCMManager.PROPERTY_REG_ID));
        String id = gcmPreferences().getString(CashGCMManager.PROPERTY_REG_ID, "");
        assertEquals(id, me().regId);
        assertTrue(id.contains(app.getPackageName()));
        // Once the id is stored, the app version kept beside it is 1 and the pre-store preference
        // has been emptied.
        assertEquals(1, gcmPreferences().getInt("appVersion", 0));
        assertEquals("", IOUtils.getPreferenceValue("gcm_google_pre_store"));
    }

    @Test
    public void aRefusedRegistrationStaysPreStoredForTheNextTry() throws Exception {
        CashGCMManager.getGCMManager().registerId(app); // no session yet: the server refuses it
        // The refused id is parked in gcm_google_pre_store; a non-empty value shows that the
        // upload was tried and failed.
        Host.waitUntil(() -> !IOUtils.getPreferenceValue("gcm_google_pre_store").isEmpty());
        // The pause and the looper idle let any callback queued by the failed upload run before
        // the test checks that no id was stored.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(!gcmPreferences().contains(CashGCMManager.PROPERTY_REG_ID));
        String preStored = IOUtils.getPreferenceValue("gcm_google_pre_store");

        launchMain();
        // Logging in triggers another upload, and the server's regId equal to the parked value
        // shows that the retry sent the pre-stored id.
        Host.waitUntil(() -> gcmPreferences().contains(CashGCMManager.PROPERTY_REG_ID));
        assertEquals(preStored, me().regId);
    }

    @Test
    public void eachPushShowsItsOwnNotificationThatOpensTheMainScreen() {
        for (String msg : new String[] {"New offers today", "Your coins arrived"}) {
            // Two push broadcasts with different texts both reach the receiver before the main
            // looper is idled once.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra(CashGCMManager.EXTRA_MESSAGE, msg).putExtra("title", "OfferCash"));
        }
        ShadowLooper.idleMainLooper();
        List<Notification> shown = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications rather than one replaced shows that each push got its own id.
        assertEquals(2, shown.size());
        Notification first = shown.get(0);
        assertEquals("OfferCash", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New offers today", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.layout.wall_notification, first.contentView.getLayoutId());
        assertEquals(WallMainActivity.class.getName(), shadowOf(first.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertNotEquals(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT),
                shown.get(1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationIdsCountUpAndRestartAfterADay() {
        CashGCMManager gcm = CashGCMManager.getGCMManager();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null title falls back to the default one that is checked as "QuickCash" below.
        gcm.sendNotification(app, "one", null, 0, 0);
        gcm.sendNotification(app, "two", null, 0, 0);
        // Moving the stored last-notification time back 25 hours makes the next send see more than
        // a day since the last one.
        long dayAgo = gcmPreferences().getLong("noty_time", 0) - Duration.ofHours(25).toMillis();
        gcmPreferences().edit().putLong("noty_time", dayAgo).commit(); // a day has passed
        gcm.sendNotification(app, "three", null, 0, 0);
        // Ids count up from NOTIFICATION_ID: "one" takes +1 and "two" takes +2. After the day
        // passes, "three" starts again at +1 and replaces "one", which leaves two notifications.
        assertEquals(2, shadowOf(manager).size());
        assertEquals("three", shadowOf(manager).getNotification(CashGCMManager.NOTIFICATION_ID + 1)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("QuickCash", shadowOf(manager).getNotification(CashGCMManager.NOTIFICATION_ID + 2)
                .extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void anInstallReferralReachesGoogleAnalyticsCampaignTracking() {
        // The receiver must hand this install-referrer broadcast to the analytics campaign
        // tracking service with the referrer extra unchanged.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=friend"));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.gms.analytics.CampaignTrackingService",
                service.getComponent().getClassName());
        assertEquals("utm_source=friend", service.getStringExtra("referrer"));
    }

    @Test
    public void facebookSharingOfTheInviteOpensFacebooksLogin() {
        WallMainActivity main = launchMain();
        // Row 1 is the invite offer; share button 1 in its dialog starts the social network's
        // login activity.
        tapRow(main, 1);
        dialog().findViewById(R.id.dialog_share_button1).performClick();
        assertEquals("com.facebook.LoginActivity", nextActivity().getComponent().getClassName());
    }
}
