/*
 * Reports whether an installed package is currently stopped, by reading its application flags
 * through the wrapped package manager.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.wrappers.Wrappers;

public final class PackageUtils {
    public static boolean hasApplicationFlag(Context context, String applicationName) {
        try {
            int flags = Wrappers.packageManager(context).getApplicationInfo(applicationName, 0).flags;
            return (flags & ApplicationInfo.FLAG_STOPPED) != 0;
        }
        catch (PackageManager.NameNotFoundException e) {}
        // A package name that cannot be found ends up here and counts as not stopped.
        return false;
    }
}
