/*
 * Application class that keeps itself in a static field and passes itself to
 * CashManager.initialize when the process starts.
 */
package com.jalvedex.quickcash;

import android.app.Application;

import com.jalvedex.utils.Utils;

public class CashApplication extends Application {

    private static CashApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.i("CashApplication ... onCreate  ");
        application = this;
        CashManager.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static CashApplication getApplication() {
        return application;
    }
}
