/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): its settings are parameters of
 * every later hit, and send writes the hit to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mParams = new TreeMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mParams.put("&tid", trackingId);
    }

    public void setSampleRate(double sampleRate) {
        mParams.put("&sf", Double.toString(sampleRate));
    }

    public void setAnonymizeIp(boolean anonymize) {
        mParams.put("&aip", anonymize ? "1" : "0");
    }

    public void setAppId(String appId) {
        mParams.put("&aid", appId);
    }

    public void setAppName(String appName) {
        mParams.put("&an", appName);
    }

    public void setAppVersion(String appVersion) {
        mParams.put("&av", appVersion);
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    /**
     * Writes the hit's parameters over the tracker's, marked as a dry run when it is on.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(mParams);
        hit.putAll(params);
        Log.i(GoogleAnalytics.TAG, (mAnalytics.mDryRun ? "Dry run hit " : "Hit ") + hit);
    }
}
