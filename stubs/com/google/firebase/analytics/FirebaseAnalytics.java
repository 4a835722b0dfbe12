/*
 * Stand-in for Firebase Analytics: the served one needs newer Play services and the R classes of
 * Google's libraries, and its server is not here. Each event is written to the log with all its
 * parameters, so a run can read what would be sent.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    /**
     * Logs "Event name {parameters as JSON}".
     */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet())
                values.put(key, params.get(key));
        }
        Log.i(TAG, "Event " + name + " " + new JSONObject(values));
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "Screen " + screenName + " (" + screenClassOverride + ")");
    }

    public void setUserId(String id) {
        Log.i(TAG, "User id " + id);
    }
}
