/*
 * Receives push messages (com.google.android.c2dm.intent.RECEIVE) and shows each one as a
 * notification through CashGCMManager.sendNotification.
 */
package com.jalvedex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvedex.utils.Utils;

/**
 * Reads the message extra from a push intent and, when it holds text, hands it with the optional
 * title to the notification manager; an empty or absent message is only logged.
 */
public class CashGCMReceiver extends BroadcastReceiver {

    /**
     * Intent extra key for the notification title; when it is absent getStringExtra yields null,
     * and that null is passed on as the title.
     */
    public static final String EXTRA_TITLE = "title";

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra(CashGCMManager.EXTRA_MESSAGE);
        Utils.d("gcm message %s", msg);
        if (Utils.isNotEmpty(msg)) {
            CashGCMManager.getGCMManager().sendNotification(context, msg,
                    intent.getStringExtra(EXTRA_TITLE), 0, 0);
        }
    }
}
