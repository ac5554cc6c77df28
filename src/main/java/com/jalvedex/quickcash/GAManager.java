/*
 * Sends Google Analytics events built from a fixed set of category and action enums, with an
 * optional label and value. Each tracker is created lazily, with advertising id collection turned
 * on, and is cached per TrackerName. Every event goes through the single app tracker.
 */
package com.jalvedex.quickcash;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvedex.utils.Utils;

import java.util.HashMap;

public class GAManager {
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

    public enum CashCatogary {
        Offer, Cash, Feedback
    }

    public enum CashAction {
        Click, Complete, OwnClick, OwnComplete, ShareClick, ShareComplete, Withdraw, Feedback
    }

    private static final String TRACKING_ID = "UA-XXXXXXXX-X";
    /**
     * Holds one tracker per TrackerName, created on demand and kept for the life of the process.
     */
    private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<GAManager.TrackerName, Tracker>();

    /**
     * Synchronized so that two threads cannot both miss the key and create two trackers for the
     * same name.
     */
    synchronized public static Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics
                    .getInstance(CashManager.getApplicationContext());
            Tracker t = analytics.newTracker(TRACKING_ID);
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    public static void sendGAEvent(CashCatogary cate, CashAction action, String label,
            long value) {
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        Utils.d("sendGAEvent cate %s action = %s label = %s value = %s tracker t = %s", cate,
                action, label, value, t);
        // Category and action are the enum constant names, for example Offer and Click.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(
                cate.toString()).setAction(action.toString());
        // The label is set only when it is non-empty, and the value only when it is non-zero, so a
        // value of 0 is never sent explicitly.
        if (Utils.isNotEmpty(label)) {
            eventBuilder.setLabel(label);
        }
        if(value != 0) {
            eventBuilder.setValue(value);
        }
        t.send(eventBuilder.build());
    }

}
