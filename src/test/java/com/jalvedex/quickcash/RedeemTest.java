/*
 * Tests for the redeem tab and feedback: the PayPal and mobile cards built from the server's
 * options, a PayPal redeem that checks points and a confirmed email, the not-enough dialog shown
 * when the server refuses, and mobile recharge with its operator lists and phone check. Feedback
 * requires an email and a text. Successful exchanges lower the points on screen and on the server,
 * and each is recorded in server.exchanges.
 */
package com.jalvedex.quickcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvedex.AppTestBase;
import com.jalvedex.view.CustomNormalDialog;
import com.jalvedex.view.WallCardView;
import com.quatalor.offercash.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import offerserver.AppStart;
import offerserver.Host;

public class RedeemTest extends AppTestBase {

    private List<WallCardView> openRedeemTab(WallMainActivity main) {
        main.findViewById(R.id.main_tab_redeem_layout).performClick();
        View cards = main.findViewById(R.id.card_layout);
        // The cards are built after the tab switch without blocking, so the test waits for all
        // three.
        Host.waitUntil(() -> AppStart.find(cards, WallCardView.class).size() == 3);
        return AppStart.find(cards, WallCardView.class);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static List<String> operators(Dialog dialog) {
        Spinner spinner = dialog.findViewById(R.id.dialog_mobile_spinner);
        // Reads the first two entries of the operator spinner, which are enough to tell the
        // prepaid list from the postpaid one.
        return List.of((String) spinner.getAdapter().getItem(0), (String) spinner.getAdapter().getItem(1));
    }

    @Test
    public void theRedeemTabShowsAPaypalCardForEachOptionAndAMobileCardForEachNameAndPoint() {
        List<WallCardView> cards = openRedeemTab(launchMain());
        // PayPal gives $1 for 1000 and $5 for 4500 points, and the mobile card gives $2 for 2000.
        String[][] shown = {{"PayPal", "$1", "1000"}, {"PayPal", "$5", "4500"}, {"Mobile", "$2", "2000"}};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], text(cards.get(i), R.id.card_title));
            assertEquals(shown[i][1], text(cards.get(i), R.id.card_value));
            assertEquals(shown[i][2], text(cards.get(i), R.id.card_point));
        }
    }

    @Test
    public void paypalRedeemNeedsEnoughPointsAndAConfirmedEmail() {
        me().point = 2000;
        WallMainActivity main = launchMain();
        List<WallCardView> cards = openRedeemTab(main);
        // With 2000 points, the 4500 card shows a shortfall of 4500 - 2000 = 2500.
        cards.get(1).performClick();
        assertTrue(dialogText(R.id.dialog_message_bellow).startsWith("You need 2500 more"));

        cards.get(0).performClick();
        Dialog redeem = dialog();
        type(redeem, R.id.dialog_input1, "me@example.com");
        // A confirmation that differs from the first email gives an email error toast and leaves
        // the dialog open.
        type(redeem, R.id.dialog_input2, "me@example.org");
        clickPositive(redeem);
        assertEquals(main.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        assertTrue(redeem.isShowing());
        type(redeem, R.id.dialog_input2, "me@example.com");
        clickPositive(redeem);
        // The 1000 spent from 2000 leaves 1000, both on screen and on the server.
        Host.waitUntil(() -> text(main, R.id.main_title_text).equals("1000"));
        assertEquals(main.getString(R.string.dialog_title_succ), dialogText(R.id.dialog_title));
        // Records follow target|operator|number, with null as the operator for PayPal; compare the
        // mobile record below.
        assertEquals(List.of("me@example.com|null|101"), server.exchanges);
        assertEquals(1000, me().point);

        cards.get(0).performClick();
        // Reopening the PayPal card prefills the email that was used last time.
        assertEquals("me@example.com", dialogText(R.id.dialog_input1));
    }

    @Test
    public void anExchangeThatTheServerRefusesShowsTheNotEnoughDialog() {
        me().point = 1000;
        WallMainActivity main = launchMain();
        List<WallCardView> cards = openRedeemTab(main);
        me().point = 400; // spent meanwhile: the server's points rule
        cards.get(0).performClick();
        type(dialog(), R.id.dialog_input1, "me@example.com");
        type(dialog(), R.id.dialog_input2, "me@example.com");
        clickPositive(dialog());
        Host.waitUntil(() -> dialog() instanceof CustomNormalDialog // not the progress dialog
                && main.getString(R.string.dialog_title_top_not_enough).equals(dialogText(R.id.dialog_message)));
        // A refused exchange records nothing, and the title keeps the earlier 1000.
        assertTrue(server.exchanges.isEmpty());
        assertEquals("1000", text(main, R.id.main_title_text));
    }

    @Test
    public void mobileRechargeSwitchesOperatorsAndNeedsAValidPhone() {
        me().point = 2500;
        WallMainActivity main = launchMain();
        openRedeemTab(main).get(2).performClick();
        Dialog mobile = dialog();
        assertEquals(List.of("Airtel", "Vodafone"), operators(mobile));
        // The second radio button switches the spinner to the postpaid operators.
        mobile.findViewById(R.id.dialog_mobile_radio_button2).performClick();
        assertEquals(List.of("Airtel Postpaid", "Vodafone Postpaid"), operators(mobile));

        // Input that is not all digits is refused with the number error toast.
        type(mobile, R.id.dialog_mobile_input1, "12ab");
        mobile.findViewById(R.id.dialog_mobile_submit_button).performClick();
        assertEquals(main.getString(R.string.number_error), ShadowToast.getTextOfLatestToast());
        type(mobile, R.id.dialog_mobile_input1, "5551234567");
        mobile.findViewById(R.id.dialog_mobile_submit_button).performClick();
        // The 2000 spent from 2500 leaves 500, and the record carries the selected postpaid
        // operator.
        Host.waitUntil(() -> text(main, R.id.main_title_text).equals("500"));
        assertEquals(main.getString(R.string.dialog_title_succ), dialogText(R.id.dialog_title));
        assertEquals(List.of("5551234567|Airtel Postpaid|202"), server.exchanges);
    }

    @Test
    public void feedbackNeedsAnEmailAndATextAndReachesTheServer() {
        WallMainActivity main = launchMain();
        main.findViewById(R.id.main_title_feedback_icon).performClick();
        Dialog feedback = dialog();
        // Three submits check, in order, the email format, then the empty text, and then a send
        // that succeeds and is logged as email|text.
        type(feedback, R.id.dialog_feedback_input1, "not an email");
        feedback.findViewById(R.id.dialog_feedback_submit_button).performClick();
        assertEquals(main.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.dialog_feedback_input1, "me@example.com");
        feedback.findViewById(R.id.dialog_feedback_submit_button).performClick();
        assertEquals(main.getString(R.string.feed_back_content_error), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.dialog_feedback_input2, "Great app");
        feedback.findViewById(R.id.dialog_feedback_submit_button).performClick();
        Host.waitUntil(() -> main.getString(R.string.feed_back_ret_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("me@example.com|Great app"), server.feedback);
    }
}
