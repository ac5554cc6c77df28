/*
 * Tests for the main screen: the login shows the server's points, and the tabs switch the pager. A
 * failed login shows a connection toast, and points gained since the last login show the reward
 * dialog only once. A CustomNormalDialog that has only a negative label shows just that button.
 */
package com.jalvedex.quickcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvedex.AppTestBase;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.view.CustomNormalDialog;
import com.quatalor.offercash.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import offerserver.Host;

public class MainScreenTest extends AppTestBase {

    @Test
    public void loginShowsThePointsAndTheTabsSwitchPages() {
        // The server-side points are set before login so the title shows them.
        me().point = 345;
        WallMainActivity main = launchMain();
        assertEquals("345", text(main, R.id.main_title_text));
        // No reward dialog is showing, since nothing was gained since the last login.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertTrue(main.findViewById(R.id.main_tab_offers_layout).isSelected());
        main.findViewById(R.id.main_tab_redeem_layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.main_tab_redeem_layout).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_offers_layout).isSelected());
        main.findViewById(R.id.main_tab_offers_layout).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aFailedLoginAsksToCheckTheConnection() {
        String uuid = SysUtils.UUID;
        SysUtils.UUID = null; // the server signs in no device without its id
        try {
            Robolectric.buildActivity(WallMainActivity.class).setup();
            Host.waitUntil(() -> ShadowToast.getLatestToast() != null);
        } finally {
            // Restored in finally so later tests keep a device id even if the wait fails.
            SysUtils.UUID = uuid;
        }
        assertEquals("Check your connection and try again", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pointsGainedSinceTheLastLoginShowTheDialogOnce() throws Exception {
        // A second device logs in and redeems this device's invite code, then a wall credit of 70
        // is added, so this login finds 100 + 70 = 170 new points.
        String other = post("login", "uuid=other-device").getString("token");
        JSONObject invited = post("invite", "token=" + other + "&code=" + me().inviteCode);
        assertEquals(1, invited.getInt("ret"));
        server.creditWall(SysUtils.UUID, 70);

        WallMainActivity main = launchMain();
        assertEquals("170", text(main, R.id.main_title_text));
        assertTrue(dialog().isShowing());
        assertTrue(dialogText(R.id.dialog_message).endsWith("+170"));
        // The dialog lists one line for each earning source, and each line ends with a newline.
        assertEquals("Invite friends\n" + main.getString(R.string.special_offer_name) + "\n",
                dialogText(R.id.dialog_message_third));

        android.app.Dialog shown = dialog();
        // A second forced login after the points are shown: once the offset reaches 0, the reward
        // dialog must not appear again, so the latest dialog stays unchanged.
        CashManager.login((ret, args) -> { }, true);
        Host.waitUntil(() -> CashManager.getPoint() == 170 && CashManager.getPointOffset() == 0);
        assertSame(shown, dialog());
    }

    @Test
    public void aDialogWithOnlyANegativeLabelShowsThatButton() {
        CustomNormalDialog dialog = new CustomNormalDialog(launchMain());
        int[] told = {0};
        // With only a negative label, the row should hold one button, which reports
        // BUTTON_NEGATIVE to the listener and dismisses the dialog.
        dialog.setButtons(null, "Cancel", null, (d, which) -> told[0] = which);
        dialog.show();
        ViewGroup buttons = dialog.findViewById(R.id.dialog_button_layout);
        assertEquals(1, buttons.getChildCount());
        assertEquals("Cancel", ((Button) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertEquals(Dialog.BUTTON_NEGATIVE, told[0]);
        assertFalse(dialog.isShowing());
    }
}
