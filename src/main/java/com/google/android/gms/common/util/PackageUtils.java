package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.zzbdp;

public final class PackageUtils {
    public static boolean hasApplicationFlag(Context context, String applicationName) {
        "com.google.android.gms".equals(applicationName);
        try {
            // If the package is not installed, the method returns false instead of throwing.
            int flags = zzbdp.zzcs(context).getApplicationInfo(applicationName, 0).flags;
            boolean hasFlag = false;
            // Only this single bit of the flags decides the result.
            if ((flags & 2097152) != 0) {
                hasFlag = true;
            }
            return hasFlag;
        }
        catch (PackageManager.NameNotFoundException e) {}
        return false;
    }
}
