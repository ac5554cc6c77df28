/*
 * Static app settings: the server host, that host parsed as a URL, and the app's version name read
 * from the package manager.
 */
package com.jalvedex.quickcash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.net.MalformedURLException;
import java.net.URL;

public class CashConfig {
    public static final boolean DEBUG = false;

    // the server, from the system property offercash.host where it is set
    public static final String HOST = System.getProperty("offercash.host", "http://offers.example/");

    /**
     * Null when HOST cannot be parsed as a URL.
     */
    public static URL HOST_URL;

    public static String VERSION;

    static {
        try {
            HOST_URL = new URL(HOST);
        } catch (MalformedURLException e) {
            HOST_URL = null;
        }

        // This block runs on first use of the class, so CashManager.getApplicationContext() must
        // already return a context by then.
        PackageManager packageManager = CashManager.getApplicationContext()
                .getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(CashManager
                    .getApplicationContext().getPackageName(), 0);
            VERSION = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to "1.0" when the package cannot be found.
            VERSION = "1.0";
        }

    }
}
