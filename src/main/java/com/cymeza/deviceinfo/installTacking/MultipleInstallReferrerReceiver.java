/*
 * Each forward target is created by reflection from the class name stored as the meta-data value,
 * and gets the same context and intent. Each target runs inside its own try, so a bad class name
 * or a throwing receiver is logged and the loop goes on to the next key. Targets run in the
 * bundle's key order, which Bundle does not define.
 */
package com.cymeza.deviceinfo.installTacking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

/**
 * Passes each received intent to every receiver class named in application meta-data under a key
 * starting with CYMEZA_FORWARD_REFERRAL.
 */
public class MultipleInstallReferrerReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "UnityCymezaActivity";
    private static final String SUBSTRING_KEY = "CYMEZA_FORWARD_REFERRAL";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "Received Referral Intent");
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle= ai.metaData;
            Set<String> allMetaDataKeys = bundle.keySet();
            for(String key : allMetaDataKeys){
                // A prefix match lets several keys such as the prefix plus a suffix each name
                // their own target.
                if (key.startsWith(SUBSTRING_KEY)) {
                    Log.i(LOG_TAG,"Found Forwarding : "+key);
                    String value = "";
                    try {
                        value = bundle.getString(key);
                        // Needs a class with a public no-argument constructor; a class that is not
                        // a BroadcastReceiver fails the cast with ClassCastException, which is
                        // logged like any other failure.
                        BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(value).newInstance();
                        receiver.onReceive(context, intent);
                        Log.i(LOG_TAG,"Successfully forwarded install notification to "+value);
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Could not forward Market's INSTALL_REFERRER");
                        e.printStackTrace();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
