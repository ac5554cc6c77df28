/*
 * Shared base for Robolectric tests that drive the app's real screens against the offer server
 * that Host provides. Before each test, Host.install() runs and the application is captured.
 * Helpers then launch the main activity and wait for login, read text from views and dialogs, tap
 * offer rows and dialog buttons, and pop the activities the app started. The post helper talks to
 * the server as a second device would, so a test can change server-side state before this app logs
 * in.
 */
package com.jalvedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.quickcash.WallMainActivity;
import com.jalvedex.utils.SysUtils;
import com.quatalor.offercash.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import offerserver.Host;
import offerserver.OfferServer;

/** Runs the app as it is joined, under Robolectric, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The one server object from Host, shared by this base and every subclass; me() and the
     * assertions read its device records.
     */
    protected final OfferServer server = Host.SERVER;

    protected Application app;

    @Before
    public void installApp() {
        // Runs before the application is fetched, so every test starts from whatever Host
        // prepares.
        Host.install();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the main screen and waits until the login's data is shown. */
    protected WallMainActivity launchMain() {
        WallMainActivity main = Robolectric.buildActivity(WallMainActivity.class).setup().get();
        // setup() can return before login has finished, so this blocks until the title text is
        // non-empty, which the tests take as the point count being on screen.
        Host.waitUntil(() -> text(main, R.id.main_title_text).length() > 0);
        return main;
    }

    protected OfferServer.Device me() {
        // Looks up this device's server record by the app's SysUtils.UUID, so tests can read or
        // preset its points, token, invite code and regId.
        return server.device(SysUtils.UUID);
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no view under root has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(WallMainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    protected static Dialog dialog() {
        // The most recently shown dialog, even if it has since been dismissed, so callers check
        // isShowing when that matters.
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    /** Taps a CustomNormalDialog's right (positive) button. */
    protected static void clickPositive(Dialog dialog) {
        ViewGroup buttons = dialog.findViewById(R.id.dialog_button_layout);
        // The last child of the button row is taken as the right-hand positive button; with only
        // one button, that one is tapped.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
    }

    protected static ListView offerList(WallMainActivity main) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 finds the offers list fragment.
        return ((ListFragment) main.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.main_viewpager + ":0")).getListView();
    }

    protected static View row(WallMainActivity main, int position) {
        ListView list = offerList(main);
        // Builds a fresh row view from the adapter instead of reading an attached child, so rows
        // outside the visible area work too; the returned view is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps an offer row, as a finger does. */
    protected static void tapRow(WallMainActivity main, int position) {
        View row = row(main, position);
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same instant and at point (1,1) give the row's own touch
        // handling a complete tap.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    protected Intent nextActivity() {
        // Each call consumes one started activity from the application shadow and returns null
        // once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Another device's request to the server, as that device's app sends it. */
    protected JSONObject post(String path, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        // With output enabled, HttpURLConnection sends a POST whose body is the form string
        // encoded as UTF-8.
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The whole response body is decoded as UTF-8 and parsed as one JSON object; an error
        // status makes getInputStream throw, which fails the test.
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
