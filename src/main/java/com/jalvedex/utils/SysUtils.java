/*
 * Gathers device and environment facts into public static fields that the rest of the program
 * reads directly, so initialize must run before those fields are used. It starts a background scan
 * of installed packages, copies Build values, and reads the Android ID, screen size and density.
 * It also tests whether external storage can be written and records the WebView user agent and the
 * CALL_PHONE permission. Finally it loads or creates a persistent 32-character id through
 * CashManager's cache. isExistInDevice answers from the package list published by the scan, so it
 * returns false until that scan has finished.
 */
package com.jalvedex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jalvedex.quickcash.CashManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SysUtils {

    private SysUtils() {
    }

    public static int API_LEVEL;
    public static String PHONE_MODEL;
    public static String BRAND;
    public static String MODEL_NAME;
    public static String MANUFACTURER;
    public static String VERSION_NAME;
    public static String DISPLAY;
    public static String PRODUCT;
    public static String BOARD;
    public static String INCREMENTAL;
    public static String USER;
    public static String HOST;

    public static boolean EXTERNAL_STORAGE_WRITABLE = false;

    public static int WIDTH;
    public static int HEIGHT;
    public static String ANDROID_ID;
    public static float DENSITY;

    public static String USER_AGENT;

    public static boolean CALL_PHONE_PERMISSION = false;

    public static String UUID;

    public static String DEVICE_NAME;

    public static String ADVERTISER_ID = "";

    public static int SUPPORT_MARKET;

    /**
     * Built on a background thread and set whole when the scan started by initialize finishes, so
     * it is null or the previous scan's list until then.
     */
    public static volatile ArrayList<String> INSTALLED_PACKAGENAME;

    public static boolean WHATSAPP_INSTALLED = false;

    public static void initialize(final Context ctx) {
        Utils.d("sysutils initialize is_initialed  ");
        // Started first so the package scan overlaps the rest of initialize. The call returns at
        // once, and the list and WHATSAPP_INSTALLED are set later.
        getInstalledPackageNames(ctx);
        SysUtils.API_LEVEL = Utils.parseInt(Build.VERSION.SDK, 3);
        SysUtils.PHONE_MODEL = Build.MODEL;
        SysUtils.BRAND = Build.BRAND;
        SysUtils.MODEL_NAME = Build.DEVICE;
        SysUtils.MANUFACTURER = Build.MANUFACTURER;
        SysUtils.VERSION_NAME = Build.VERSION.RELEASE;
        SysUtils.DISPLAY = Build.DISPLAY;
        SysUtils.PRODUCT = Build.PRODUCT;
        SysUtils.BOARD = Build.BOARD;
        SysUtils.INCREMENTAL = Build.VERSION.INCREMENTAL;
        SysUtils.USER = Build.USER;
        SysUtils.HOST = Build.HOST;
        // Below API level 8, HTTP keep-alive is turned off for the whole process through the
        // http.keepAlive system property.
        if (SysUtils.API_LEVEL < 8) {
            System.setProperty("http.keepAlive", "false");
        }

        try {
            SysUtils.ANDROID_ID = Settings.Secure.getString(
                    ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (final Throwable e) {
            Utils.w(e, "Failed to get ANDROID_ID");
        }
        // A failed or null lookup leaves an empty string, so callers need no null check.
        if (SysUtils.ANDROID_ID == null) {
            SysUtils.ANDROID_ID = "";
        }
        try {
            final WindowManager wm = (WindowManager) ctx
                    .getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // If the display lookup throws, WIDTH and HEIGHT keep their previous values, which are
            // zero on the first run.
            SysUtils.WIDTH = display.getWidth();
            SysUtils.HEIGHT = display.getHeight();
        } catch (final Throwable e) {
            Utils.e(e, "Failed to get display info");
        }

        try {
            final String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Writability is tested by creating and deleting a real file in the storage root,
                // because a mounted state alone does not show that this process can write. A
                // leftover file from an earlier run is removed first so that createNewFile can
                // succeed.
                final File tmp = new File(Environment
                        .getExternalStorageDirectory(), "__af_tmp");
                if (tmp.exists()) {
                    tmp.delete();
                }
                if (tmp.createNewFile()) {
                    EXTERNAL_STORAGE_WRITABLE = true;
                    tmp.delete();
                }
            }
        } catch (final Throwable e) {
            Utils.w(e, "Failed to test external storage writable");
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // densityDpi is divided by the 160 dpi baseline, so 480 dpi gives 3.0 and 240 dpi gives
        // 1.5.
        DENSITY = (float) (metrics.densityDpi / 160.0);

        // 获取ua
        USER_AGENT = new WebView(ctx).getSettings().getUserAgentString();

        // checkCallingOrSelfPermission also counts this process's own grant, so the flag shows
        // whether the app itself holds CALL_PHONE.
        if (ctx.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
            CALL_PHONE_PERMISSION = true;
        }

        // 首先从本地cash里读取uuid
        final byte[] ppyid = CashManager.getCacheManager().loadBytesWithKey(
                "ppyid");
        // The cached id is accepted only when it is exactly 32 bytes; anything else falls through
        // to regeneration.
        if (ppyid != null && ppyid.length == 32) {
            SysUtils.UUID = Utils.getString(ppyid, null);
            Utils.d("uuid is exsit in cache is " + SysUtils.UUID);
        }
        // 本地生成uuid
        if (SysUtils.UUID == null || SysUtils.UUID.length() != 32
                || SysUtils.UUID.charAt(0) < '0' || SysUtils.UUID.charAt(0) > 'z') {
            // A new id is made when the id is missing, not 32 characters long, or starts outside
            // '0' through 'z'. It is written back so the next initialize reuses it; a failed write
            // only logs, and the id then lasts for this run.
            SysUtils.UUID = Utils.generatePPYID();
            Utils.d("uuid is NOT exsit, generate it is " + SysUtils.UUID);
            // 向本地cash中写入uuid
            if (!CashManager.getCacheManager().saveBytesWithKey("ppyid",
                    Utils.getBytes(SysUtils.UUID))) {
                Utils.w("Can't write cache initially!");
            }
        }
    }

    /**
     * Runs on a new thread so the package and activity queries do not block initialize. Each call
     * starts another thread, which fills a list of its own and then replaces the published one.
     */
    private static void getInstalledPackageNames(final Context ctx) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ArrayList<String> installed = new ArrayList<String>();
                final List<PackageInfo> packages = ctx.getPackageManager()
                        .getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    final PackageInfo packageInfo = packages.get(i);
                    final String packageName = packageInfo.packageName;
                    final String appName = packageInfo.applicationInfo
                            .loadLabel(ctx.getPackageManager()).toString();
                    // Updated system apps are kept along with all non-system apps, and untouched
                    // preinstalled system apps are left out.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 已更新的系统应用
                        installed.add(packageName);
                    } else {// 非系统应用
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            installed.add(packageName);
                        }
                    }
                }
                INSTALLED_PACKAGENAME = installed;

                // 检测whatsapp是否安装
                final Intent intent = new Intent(Intent.ACTION_SEND);
                // WhatsApp counts as installed if any activity that accepts a plain-text
                // ACTION_SEND has a package name starting with com.whatsapp, compared
                // case-insensitively; the loop stops at the first match.
                intent.setType("text/plain");
                final List<ResolveInfo> matches = ctx.getPackageManager()
                        .queryIntentActivities(intent, 0);
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith(
                            "com.whatsapp")) {
                        WHATSAPP_INSTALLED = true;
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * check the packagename is exist in the device
     *
     * @param packagename
     * @return
     */

    public static boolean isExistInDevice(final String packagename) {
        // Returns false while the list is null or empty, which includes the time before the
        // background scan has added anything.
        if (Utils.isEmpty(INSTALLED_PACKAGENAME)) {
            return false;
        }
        return INSTALLED_PACKAGENAME.contains(packagename);
    }

}
