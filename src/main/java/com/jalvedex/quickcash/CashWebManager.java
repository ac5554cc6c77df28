/*
 * Lazily created single holder for one HttpPool that the rest of the app shares.
 */
package com.jalvedex.quickcash;

import com.jalvedex.http.HttpPool;

public class CashWebManager {

    private HttpPool httpPool;

    private static CashWebManager mManager;

    private CashWebManager() {
        httpPool = new HttpPool();
    }

    public HttpPool getHttpPool() {
        return httpPool;
    }

    /**
     * Creates the manager on the first call and returns that same instance on every later call.
     */
    public static CashWebManager getWebManager() {
        if (mManager == null) {
            mManager = new CashWebManager();
        }
        return mManager;
    }

}
