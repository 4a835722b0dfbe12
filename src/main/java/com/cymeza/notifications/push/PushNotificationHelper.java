package com.cymeza.notifications.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Map;

/**
 * Reads push message data and keeps the push registration token.
 */
public final class PushNotificationHelper {
    private static final String TAG = "PushNotificationHelper";

    /**
     * True when the key holds a non-empty value.
     */
    public static boolean ContainsStringKey(Map<String, String> data, String key) {
        String value = data.get(key);
        return value != null && !value.isEmpty();
    }

    /**
     * True when "sound" is a number other than 0.
     */
    public static boolean soundIsEnabled(Map<String, String> data) {
        try {
            return Integer.parseInt(data.get("sound")) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The "cli" value, or -1 (no server) when it is missing or not a number.
     */
    public static int getServerId(Map<String, String> data) {
        try {
            return Integer.parseInt(data.get("cli"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getOfDefault(Map<String, String> data, String key, String defaultValue) {
        return data.containsKey(key) ? data.get(key) : defaultValue;
    }

    /**
     * The stored token, or "" when there is none or it was stored by another app version.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PushNotificationsApi.PROPERTY_REG_ID, "");
        if (prefs.getInt(PushNotificationsApi.PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static void setRegistrationId(Context context, String token) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PushNotificationsApi.PROPERTY_REG_ID, token);
        editor.putInt(PushNotificationsApi.PROPERTY_APP_VERSION, getAppVersion(context));
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PushNotificationsApi.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
