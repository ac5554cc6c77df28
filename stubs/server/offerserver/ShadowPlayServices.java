/*
 * STAND-IN for a device that has Google Play services, which Robolectric's host does not: a shadow
 * of GooglePlayServicesUtil that answers SUCCESS, so that push registration (CashGCMManager) can run.
 * robolectric.properties installs it for the start (AppStart) and every test.
 */
package offerserver;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtil.class)
public class ShadowPlayServices {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
