/*
 * Stand-in for Google Play services' GoogleApiAvailability: the served one checks for the Google
 * Play services app by its signature, which can't be stood in. The stand-in device has the
 * services.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
