/*
 * STAND-IN for Google Cloud Messaging's client, which no registry serves. It has only the members
 * that CashGCMManager calls: getInstance and register. register makes the registration id from
 * what it is given (the sender ids, the app's package and the device's ANDROID_ID); no message
 * service is reached. Pushes are delivered to the app as the RECEIVE broadcast that
 * com.jalvedex.gcm.CashGCMReceiver handles.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        String device = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return String.join(",", senderIds) + ":" + context.getPackageName() + ":" + device;
    }
}
