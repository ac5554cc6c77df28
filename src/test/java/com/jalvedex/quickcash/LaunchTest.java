/*
 * Tests the launch flow: the splash screen opens the guide on the first run and the main screen
 * after that, the guide's three dot buttons page its pager, and its start button opens the main
 * screen and finishes the guide.
 */
package com.jalvedex.quickcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageButton;

import com.jalvedex.AppTestBase;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import offerserver.AppStart;

public class LaunchTest extends AppTestBase {

    private String splashOpens() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling the main looper for one second runs the splash screen's delayed step before the
        // started activity is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return nextActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheGuideOnTheFirstRunOnlyThenTheMainScreen() {
        assertEquals(GuideActivity.class.getName(), splashOpens());
        // Setting up the guide once is enough for the next splash to go to the main screen.
        Robolectric.buildActivity(GuideActivity.class).setup();
        assertEquals(WallMainActivity.class.getName(), splashOpens());
    }

    @Test
    public void guideDotsSwitchPagesAndStartOpensTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // AppStart.find gathers the views of a type under the decor view; the three Buttons are
        // the page dots.
        List<Button> dots = AppStart.find(guide.getWindow().getDecorView(), Button.class);
        ViewPager pager = AppStart.find(guide.getWindow().getDecorView(), ViewPager.class).get(0);
        assertEquals(3, dots.size());
        dots.get(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.get(2).isSelected() && !dots.get(0).isSelected());
        dots.get(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // The test moves to the last page first, and the start ImageButton is tapped from there.
        dots.get(2).performClick();
        ShadowLooper.idleMainLooper();
        AppStart.find(guide.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        Intent next = nextActivity();
        assertEquals(WallMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
