/*
 * Logs each broadcast it receives, then passes the same context and intent to a fresh Google
 * Analytics CampaignTrackingReceiver, so campaign referral data reaches Analytics.
 */
package com.jalvedex.quickcash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.jalvedex.utils.Utils;

public class CashReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.i("Cash Referral receiver");
        new CampaignTrackingReceiver().onReceive(context, intent);
    }

}
