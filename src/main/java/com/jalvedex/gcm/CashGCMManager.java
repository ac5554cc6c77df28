/*
 * Registers the device with Google Cloud Messaging, reports the registration id to the server, and
 * shows notifications. registerId checks for a stored id, and if none is valid it starts a thread
 * that runs registerInBackground. That method reuses a pre-stored id or asks GCM for one,
 * pre-stores it, and posts it to the gcm endpoint. Only when the server answers ret 1 is the id
 * saved with the app version and the pre-stored copy removed. One shared instance is reached
 * through getGCMManager.
 */
package com.jalvedex.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.quatalor.offercash.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalvedex.http.URLRequest;
import com.jalvedex.quickcash.CashManager;
import com.jalvedex.quickcash.WallMainActivity;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.Utils;

import java.io.IOException;

import org.json.JSONObject;

public class CashGCMManager {
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	
	/**
	 * Version code saved with the id; on read, a mismatch makes the stored id count as absent.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	public static CashGCMManager mManager;
	private GoogleCloudMessaging gcm;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Set by registerId and overwritten on the background thread by registerInBackground.
	 */
	private String regid;
	/**
	 * Base for generated notification ids; generated ids start one above it.
	 */
	public static final int NOTIFICATION_ID = 18888;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	
	/**
	 * Preference key, kept through IOUtils rather than in the GCM preferences, for an id obtained
	 * from GCM but not yet confirmed by the server, so a retry can resend it without registering
	 * again.
	 */
	private static final String PRE_REG_ID_KEY = "gcm_google_pre_store";

	public static CashGCMManager getGCMManager() {
		if(mManager == null) {
			mManager = new CashGCMManager();
		}
		return mManager;
	}
	
	private CashGCMManager(){}
	/**
	 * Returns at once when a valid id is stored. Otherwise the network work runs off the calling
	 * thread, so nothing is stored yet when this returns.
	 */
	public void registerId(Context con) {
		regid = getRegistrationId(con);
		if(Utils.isNotEmpty(regid)) {
			return;
		}
		
        if (checkPlayServices(con)) {
            gcm = GoogleCloudMessaging.getInstance(con);
            
            if (Utils.isEmpty(regid)) {
            	 new Thread(new Runnable() {
            	      public void run() {
            	    	  registerInBackground();
            	      }
            	    }).start();
            }
        }
        else {
        	Utils.d("No valid Google Play Services APK found.");
        }
	}
	
	/**
	 * A notiId of 0 asks for a generated id, so successive notifications stack instead of
	 * replacing each other. Any other value is used as is and replaces a shown notification with
	 * the same id.
	 */
	public void sendNotification(Context ctx, String msg, String title, int notiId, int type) {
        
		mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(ctx, WallMainActivity.class);
        
        if(notiId == 0) {
        	SharedPreferences preferences = getGCMPreferences(ctx);
        	SharedPreferences.Editor editor = preferences.edit();
        	long lastTime = preferences.getLong("noty_time", 0);
        	long currentTime = System.currentTimeMillis();
        	Utils.d(" gcm reg send notification time off %d", (currentTime-lastTime));
        	// Example: on the first call lid is 0, which gives 18889 and records the time; a call
        	// an hour later gives 18890; a call more than 86,400,000 ms after the recorded time
        	// resets to 18889. The time is written only on a reset, so the day counts from the
        	// start of a sequence.
        	int lid = preferences.getInt("noty_id", 0);
        	// notification ids restart after a day
        	if(lid == 0 || (currentTime-lastTime) > DateUtils.DAY_IN_MILLIS) {
        		lid = NOTIFICATION_ID+1;
        		editor.putLong("noty_time", currentTime);
        	}
        	else {
        		lid += 1;
        	}
        	notiId = lid;
        	editor.putInt("noty_id", lid);
        	editor.commit();
        	
        }
        
        if (Utils.isEmpty(title)) {
        	title = "QuickCash";
        }
        // notiId is the request code, so each notification id gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT updates one already registered with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, notiId, intent, 
        	PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
 	   .setSmallIcon(R.drawable.ic_launcher)
 	   .setContentTitle(title)
 	   .setContentText(msg);
        mBuilder.setContentIntent(contentIntent).setTicker(msg);
        
        Notification n = mBuilder.build();
        // The built notification's view is replaced by the wall_notification layout, so the title
        // and msg are set again on its own text fields.
        RemoteViews  contentView = new RemoteViews (ctx.getPackageName(), R.layout.wall_notification);
        
        contentView.setTextViewText(R.id.wall_notification_title, title);
        contentView.setTextViewText(R.id.wall_notification_desc, msg);
       
        n.contentView = contentView;
        
        configNotiEffect(ctx, n);
        
        Utils.d(" gcm reg send notification id = %d", notiId);
        mNotificationManager.notify(notiId, n);
	}
	
	/**
	 * Adds auto-cancel and default lights, then matches sound and vibration to the ringer mode.
	 * Silent clears both, vibrate keeps vibration only, and normal turns on the default sound and
	 * vibration. Any other mode leaves them unchanged.
	 */
	private void configNotiEffect(Context ctx, Notification n) {
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		
		n.defaults |= Notification.DEFAULT_LIGHTS;
		
		AudioManager mAudioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		switch (mAudioManager.getRingerMode()) {
	      case AudioManager.RINGER_MODE_SILENT:
	    	  n.sound = null;
	    	  n.vibrate = null;
	        break;
	      case AudioManager.RINGER_MODE_VIBRATE:
	    	  n.sound = null;
	    	  n.defaults |= Notification.DEFAULT_VIBRATE;
	        break;
	      case AudioManager.RINGER_MODE_NORMAL:
	    	  n.defaults |= Notification.DEFAULT_VIBRATE;
	    	  n.defaults |= Notification.DEFAULT_SOUND;
	        break;
	    }
		
		Utils.d(" nnnnnnnnnnnnnnnnnnn  %d mode %d flags %d", n.defaults, mAudioManager.getMode(), n.flags);
	}
	/**
	 * Returns true only when Play Services report SUCCESS; any other result is logged and no
	 * dialog is shown.
	 */
	private boolean checkPlayServices(Context context) {
        boolean pass = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	Utils.e("checkPlayServices error %d", resultCode);
            }
            else {
                Utils.d("This device is not supported.");
            }
            
        }
        else {
        	pass = true;
        }
        return pass;
    }
	/**
	 * Returns an empty string when no id is stored or when the stored version differs from the
	 * current versionCode. A missing version reads as Integer.MIN_VALUE.
	 */
	private String getRegistrationId(Context context) {
        SharedPreferences gcmPreferences = getGCMPreferences(context);
        String gidString =  gcmPreferences.getString(PROPERTY_REG_ID, "");
        String registrationId = Utils.isEmpty(gidString) ? "" : gidString;
        if (registrationId.length() == 0) 
            return "";
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion =  gcmPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        Utils.d("registeredVersion = %s currentVersion = %s registrationId= %s", registeredVersion, currentVersion, registrationId);
        
        if (registeredVersion != currentVersion) 
            return "";
        
        return registrationId;
    }
	private SharedPreferences getGCMPreferences(Context context) {
      return context.getSharedPreferences(CashGCMManager.class.getSimpleName(),  Context.MODE_PRIVATE);
    }
    /**
     * Reads versionCode for this package; a missing package is turned into a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * Runs on the thread started by registerId. A pre-stored id takes priority over a new
     * gcm.register call. The id is pre-stored before the server call, so it survives a failed
     * report. An IOException ends the attempt with nothing stored.
     */
    private void registerInBackground() {
            try {
            	
            	if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(CashManager.getApplicationContext());
                }
            	regid = getPreStoreRegId();
            	Utils.d(" get pre regid ======================= msg %s", regid);
            	if(Utils.isEmpty(regid)) {
            		regid = gcm.register(SENDER_ID);
            	}
            	Utils.d(" reget regid ======================= msg %s", regid);
            	
                if(Utils.isNotEmpty(regid)) {
                	preStoreRegId(regid);
                	sendRegistrationIdToBackend(regid);
                }
                
            } catch (IOException ex) {
            } 
        }
   
    private void removePreStoreRegId() {
    	IOUtils.removePreferenceValue(PRE_REG_ID_KEY);
    }
    private String getPreStoreRegId() {
    	return IOUtils.getPreferenceValue(PRE_REG_ID_KEY);
    }
    private void preStoreRegId(String rid) {
    	IOUtils.savePreferenceValue(PRE_REG_ID_KEY, rid);
    }
    /**
     * Called after the server confirms. Saves the id with the current version, then drops the
     * pre-stored copy, because the id is now kept in the GCM preferences.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        Utils.d("save regid = %s version = %s", regId, appVersion);
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
        removePreStoreRegId();
    }
    private void removeRegId(Context context) {
    	final SharedPreferences prefs = getGCMPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.remove(PROPERTY_REG_ID);
    	editor.remove(PROPERTY_APP_VERSION);
    	editor.commit();
    }
    
    /**
     * Posts the user token, the id and level 0 to the gcm endpoint. The id is saved only when the
     * reply parses as JSON with ret equal to 1. Other replies and failed requests leave the
     * pre-stored id for the next attempt.
     */
    private void sendRegistrationIdToBackend(final String rid) {
    	URLRequest request = new URLRequest("gcm");
    	request.addPostParam("token", CashManager.getToken());
    	request.addPostParam("regid", rid);
    	request.addPostParam("level", String.valueOf(0));
    	
    	request.setDelegate(new URLRequest.RequestDelegate() {
			@Override
			public void requestFinished(URLRequest r) {
				String content = r.getString();
				Utils.d("register GCM content %s", content);
				
				JSONObject jObject = Utils.parseJsonObject(content);
				if(jObject != null) {
					int ret = Utils.jsonInt(jObject, "ret", -1);
					if(ret == 1) {
						storeRegistrationId(CashManager.getApplicationContext(), rid);
					}
				}
			}
			
			@Override
			public void requestFailed(URLRequest request, final int errorCode) {
				
			}
    		
    	});
    	request.start();
    }
    
}
