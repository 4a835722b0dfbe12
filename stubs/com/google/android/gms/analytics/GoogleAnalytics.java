/*
 * Stand-in for Google Analytics (GoogleAnalytics, Tracker, HitBuilders): the served client can't
 * share the class path with the sign-in stand-ins, and its server is not here. Each hit is written
 * to the log with all its parameters, so a run can read what would be sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics sInstance;

    boolean mDryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /**
     * Hits are written to the log at once, so there is nothing to dispatch later.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.i(TAG, "Dispatch period " + dispatchPeriodInSeconds + " s");
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }
}
