/*
 * Stand-in for Google Play services' internal package-manager wrapper, which is in no served
 * version: it gives the context's PackageManager.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.PackageManager;

public final class zzbdp {
    public static PackageManager zzcs(Context context) {
        return context.getPackageManager();
    }
}
