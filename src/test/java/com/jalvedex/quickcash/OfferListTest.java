/*
 * Tests for the offer list and its supports: the order of featured, install and share offers with
 * their section headers, point labels and cached icons. Also covered are the cache directory used
 * on a newer target SDK, the UTF-8 input of IOUtils.sha1, the removal of install offers whose
 * packages are already present, and header rows that ignore taps.
 */
package com.jalvedex.quickcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvedex.AppTestBase;
import com.jalvedex.cache.CacheManager;
import com.jalvedex.offer.CashOffer;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.view.LazyImageView;
import com.quatalor.offercash.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import offerserver.Host;

public class OfferListTest extends AppTestBase {

    @Test
    public void featuredThenInstallThenShareOffersWithTheirHeadersPointsAndIcons() {
        WallMainActivity main = launchMain();
        ListAdapter adapter = offerList(main).getAdapter();
        // 7 featured, header, 2 install offers, header, 1 share offer
        assertEquals(12, adapter.getCount());
        String[] names = {"Daily check-in", "Invite friends", "Enter invite code", "SS offers",
                "Aarki offers", "SuperRewards offers", "TrialPay offers", null, "Word Puzzle",
                "Fit Tracker", null, "Photo Album"};
        for (int i = 0; i < names.length; i++) {
            CashOffer offer = (CashOffer) adapter.getItem(i);
            assertEquals(names[i], offer == null ? null : offer.getName());
        }
        // Header rows are LinearLayouts that hold a section title, and rows 7 and 10 head the
        // install and share sections.
        assertTrue(row(main, 7) instanceof LinearLayout);
        assertEquals(main.getString(R.string.list_section_install), text(row(main, 7), R.id.list_section_title));
        assertEquals(main.getString(R.string.list_section_share), text(row(main, 10), R.id.list_section_title));
        assertEquals("+50", text(row(main, 0), R.id.list_item_point));
        // Point labels carry a plus sign, for example +120 for the install offer at row 8.
        assertEquals("+120", text(row(main, 8), R.id.list_item_point));

        LazyImageView icon = row(main, 9).findViewById(R.id.list_item_icon);
        // Icons load in the background; once one is drawn, its bytes must be in the cache under
        // its URL.
        Host.waitUntil(() -> icon.getDrawable() != null);
        String url = ((CashOffer) adapter.getItem(9)).getIcon();
        assertTrue(url.startsWith(server.getUrl() + "icon/"));
        assertNotNull(CashManager.getCacheManager().loadBytesWithKey(url));
    }

    @Test
    public void theCacheOpensInTheAppsOwnDirOnANewerPlatformTarget() {
        int target = app.getApplicationInfo().targetSdkVersion;
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N; // no world-readable files there
        try {
            // this host has no writable external storage, so the cache takes the app's own dir
            assertTrue(new CacheManager("quickcash", app).saveBytesWithKey("icon", new byte[] {1}));
        } finally {
            app.getApplicationInfo().targetSdkVersion = target;
        }
    }

    @Test
    public void sha1HashesEveryUtf8ByteOfTheText() {
        // The input is two characters but three bytes in UTF-8, because é takes two; the digest
        // must cover all three.
        assertEquals("2b886857f853fb51a309b50bcaab1a287ec41f9d", IOUtils.sha1("\u00e9a"));
    }

    @Test
    public void installedOffersAreCreditedAtLoginAndLeaveOnlyTheShareSection() {
        List<String> packages = List.of("com.example.wordpuzzle", "com.example.fittracker");
        // Installs both install offers' packages so the rescan finds them on the device.
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        SysUtils.initialize(app);
        // Waits until the rescan reports the package as present before login reads it.
        Host.waitUntil(() -> SysUtils.isExistInDevice("com.example.fittracker"));
        try {
            WallMainActivity main = launchMain();
            // Both install offers are credited at login: 120 + 80 = 200.
            assertEquals("200", text(main, R.id.main_title_text));
            assertEquals("Word Puzzle\nFit Tracker\n", dialogText(R.id.dialog_message_third));
            ListAdapter adapter = offerList(main).getAdapter();
            // The install header and both install rows drop out, so 12 - 3 = 9 rows remain: the 7
            // featured offers, the share header at 7 and Photo Album at 8.
            assertEquals(9, adapter.getCount());
            assertNull(adapter.getItem(7));
            assertEquals(main.getString(R.string.list_section_share), text(row(main, 7), R.id.list_section_title));
            assertEquals("Photo Album", ((CashOffer) adapter.getItem(8)).getName());
            assertEquals("Photo Album", text(row(main, 8), R.id.list_item_title));
        } finally {
            SysUtils.INSTALLED_PACKAGENAME.removeAll(packages); // the scan's list outlives this run
        }
    }

    @Test
    public void tappingASectionHeaderOpensNoOffer() {
        WallMainActivity main = launchMain();
        ListView list = offerList(main);
        int before = ShadowDialog.getShownDialogs().size();
        // Clicks both header positions; no activity starts and no new dialog is shown.
        list.performItemClick(row(main, 7), 7, 0);
        list.performItemClick(row(main, 10), 10, 0);
        assertNull(nextActivity());
        assertEquals(before, ShadowDialog.getShownDialogs().size());
    }
}
