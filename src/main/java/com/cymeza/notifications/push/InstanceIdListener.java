/*
 * Keeps the stored registration token in step with Firebase: when the instance id token is
 * refreshed, the new value is saved through PushNotificationHelper.
 */
package com.cymeza.notifications.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIdListener extends FirebaseInstanceIdService {
    private static final String TAG = "InstanceIdListener";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // A null token is ignored, and an unchanged one is not written again.
        if (refreshedToken != null && !PushNotificationHelper.getRegistrationId(this).equals(refreshedToken)){
            PushNotificationHelper.setRegistrationId(this,refreshedToken);
        }
    }
}
