/*
 * Tests the ways the user earns points from the offer list: opening install offers in the browser,
 * sharing an offer or the invite code, the daily check-in, redeeming another device's invite code
 * and opening the special offer walls. Each test launches the main screen and taps an offer row by
 * its list position, where the positions follow the layout that OfferListTest checks. It then
 * checks the resulting dialog, started intent or toast, the points on screen and the server's
 * records.
 */
package com.jalvedex.quickcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.jalvedex.AppTestBase;
import com.jalvedex.utils.SysUtils;
import com.quatalor.offercash.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import adwalls.AdWalls;
import offerserver.Host;
import offerserver.OfferServer;

public class EarningTest extends AppTestBase {

    /**
     * Registers an activity under the com.whatsapp package that accepts plain-text ACTION_SEND.
     * SysUtils.initialize is then rerun so its package scan sees it, and the test waits until the
     * scan sets WHATSAPP_INSTALLED.
     */
    private void installWhatsApp() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        SysUtils.initialize(app);
        Host.waitUntil(() -> SysUtils.WHATSAPP_INSTALLED);
    }

    @Test
    public void anInstallOfferOpensItsWholeClickUrlInTheBrowser() {
        WallMainActivity main = launchMain();
        // Row 8 is the first install offer, and its whole click URL is opened with ACTION_VIEW.
        tapRow(main, 8);
        Intent browser = nextActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getUrl() + "click/1", browser.getDataString());
    }

    @Test
    public void aShareOfferIsSentByWhatsAppAndLogged() throws Exception {
        installWhatsApp();
        WallMainActivity main = launchMain();
        // Row 11 is the share offer, worth 30 coins.
        tapRow(main, 11);
        assertEquals("Share this offer to earn 30 coins", dialogText(R.id.dialog_message));
        dialog().findViewById(R.id.dialog_share_button2).performClick();
        Intent share = nextActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Try Photo Album: " + server.getUrl() + "click/3",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The share is logged on the server without blocking the UI, so the test waits for this
        // device's token with offer 3 to appear in the log.
        Host.waitUntil(() -> server.shares.contains(me().token + "|3|1|0"));
    }

    @Test
    public void checkInCreditsPointsOnceADay() {
        WallMainActivity main = launchMain();
        // Row 0 is the daily check-in: the first tap credits 50 points and shows the reward
        // dialog.
        tapRow(main, 0);
        Host.waitUntil(() -> text(main, R.id.main_title_text).equals("50"));
        assertTrue(dialog().isShowing());
        assertTrue(dialogText(R.id.dialog_message).endsWith("+50"));
        assertEquals("Daily check-in", dialogText(R.id.dialog_message_third));

        // A second tap on the same day is refused with a toast, and the server total stays at 50.
        tapRow(main, 0);
        Host.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.check_in_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(50, me().point);
    }

    @Test
    public void inviteOthersSharesTheInviteCode() throws Exception {
        installWhatsApp();
        WallMainActivity main = launchMain();
        tapRow(main, 1);
        String code = me().inviteCode;
        assertEquals("Your invite code: " + code, dialogText(R.id.dialog_message_bellow));
        dialog().findViewById(R.id.dialog_share_button2).performClick();
        String text = nextActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(code));
        // The share text carries both the invite code and the store page link, while button 3
        // opens the market URI instead.
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.quatalor.offercash"));
        dialog().findViewById(R.id.dialog_share_button3).performClick();
        assertEquals("market://details?id=com.quatalor.offercash", nextActivity().getDataString());
    }

    @Test
    public void anInviteCodeCreditsBothDevicesOnceAndOnlyAnotherDevicesCode() {
        OfferServer.Device friend = server.device("friend-device");
        WallMainActivity main = launchMain();
        // An empty code, an unknown code and this device's own code must each be refused with the
        // same error toast.
        for (String code : new String[] {"", "ZZZZZZ", me().inviteCode}) {
            tapRow(main, 2);
            Dialog fill = dialog();
            ((EditText) fill.findViewById(R.id.dialog_input1)).setText(code);
            clickPositive(fill);
            Host.waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(main.getString(R.string.invite_code_error), ShadowToast.getTextOfLatestToast());
            // Clearing toasts makes the next wait see only the toast from the next attempt.
            ShadowToast.reset();
        }
        tapRow(main, 2);
        Dialog fill = dialog();
        ((EditText) fill.findViewById(R.id.dialog_input1)).setText(friend.inviteCode);
        clickPositive(fill);
        // A friend's valid code credits 100 to both devices: this title shows 100 and the friend's
        // record holds 100.
        Host.waitUntil(() -> text(main, R.id.main_title_text).equals("100"));
        // The reward dialog replaces the input dialog rather than reusing it.
        assertNotSame(fill, dialog());
        assertTrue(dialogText(R.id.dialog_message).endsWith("+100"));
        assertEquals(100, friend.point);
    }

    @Test
    public void specialOffersAlertUntilDontRemindThenOpenTheirWall() {
        WallMainActivity main = launchMain();
        // The wall opener records and toasts the wall's name followed by this text, which carries
        // the device id.
        String user = " offer wall for user " + SysUtils.UUID;
        tapRow(main, 3);
        Dialog alert = dialog();
        alert.findViewById(R.id.dialog_alert_continue_button).performClick();
        assertEquals("SS" + user, AdWalls.getLastOpened());
        assertEquals("SS" + user, ShadowToast.getTextOfLatestToast());

        // Row 5 still shows a new alert, because "continue" on row 3 did not turn the alerts off.
        tapRow(main, 5);
        assertNotSame(alert, dialog());
        dialog().findViewById(R.id.dialog_alert_dontremind_button).performClick();
        assertEquals("SuperRewards" + user, AdWalls.getLastOpened());

        // After "don't remind", rows 4 and 6 open their walls directly, and no new dialog appears,
        // so the latest dialog stays the same.
        Dialog last = dialog();
        tapRow(main, 4);
        assertEquals("Aarki" + user, AdWalls.getLastOpened());
        tapRow(main, 6);
        assertEquals("TrialPay" + user, AdWalls.getLastOpened());
        assertSame(last, dialog());
    }
}
