/*
 * The start: runs the app under Robolectric, its host here, against OfferServer, as a user opens
 * it: the manifest's launcher activity (the splash), the guide on a first run and its start button,
 * then the main screen after login, whose points and offer rows it prints. Run it with
 *   mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package offerserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.quickcash.CashManager;
import com.jalvedex.quickcash.WallMainActivity;
import com.quatalor.offercash.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the app under Robolectric as a user would: after a fresh install it builds the launcher
 * activity and idles the main looper for a second. When the next started activity isn't
 * WallMainActivity, it treats that activity as the guide, clicks its third Button and then its
 * first ImageButton. It then opens the main screen, waits for a token and offers, and prints the
 * points title and each list row, marking section headers with "==".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity activity = open(Class.forName(info.activityInfo.name), launcher);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(WallMainActivity.class.getName())) {
            activity = open(Class.forName(next.getComponent().getClassName()), next);
            System.out.println("Guide: tapping its third dot, then Start");
            find(activity.getWindow().getDecorView(), Button.class).get(2).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            find(activity.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
            next = shadowOf(app).getNextStartedActivity();
        }
        WallMainActivity main = (WallMainActivity) open(WallMainActivity.class, next);
        Host.waitUntil(() -> CashManager.getToken() != null && CashManager.getOffers().size() > 0);
        TextView title = main.findViewById(R.id.main_title_text);
        System.out.println("Main screen, points: " + title.getText());
        ListFragment list = (ListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0");
        ListView listView = list.getListView();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            TextView section = row.findViewById(R.id.list_section_title);
            if (section != null) {
                System.out.println("== " + section.getText());
            } else {
                System.out.println("  " + ((TextView) row.findViewById(R.id.list_item_title)).getText()
                        + "  " + ((TextView) row.findViewById(R.id.list_item_point)).getText());
            }
        }
    }

    private static Activity open(Class<?> type, Intent intent) {
        System.out.println("Opening " + type.getSimpleName());
        return (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /** The views of the type under root, depth first. */
    public static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
