/*
 * Static Google Analytics wrapper for Unity. Init builds a tracker for the given property code,
 * sets dispatch period and dry-run on the shared GoogleAnalytics instance and sampling, IP
 * anonymizing and app identity on the tracker, then sets isInited. Until then every logging method
 * logs a warning and returns. Campaign reports are built as a raw map keyed by Measurement
 * Protocol field names and sent as a screen view under a fixed screen name.
 */
package com.cymeza.googleanalytics;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalyticsHelper {
    private static final String LOG_TAG = "AnalyticsHelper";

    private static Tracker mTracker;
    private static boolean isInited = false;
    /**
     * Measurement Protocol keys: &t is hit type, and &cs, &cn, &cm, &ck and &cc are campaign
     * source, name, medium, keyword and content.
     */
    private static final String HIT_TYPE = "&t";
    private static final String CAMPAIGN_SOURCE = "&cs";
    private static final String CAMPAIGN_NAME = "&cn";
    private static final String CAMPAIGN_MEDIUM = "&cm";
    private static final String CAMPAIGN_KEYWORD = "&ck";
    private static final String CAMPAIGN_CONTENT = "&cc";
    private static final String CAMPAIGN_SCREEN_NAME = "CampaignScreenName";

    public static void Init(
    		String googleAnalyticsCode,
    		int dispatchPeriod,
    		boolean dryRun,
    		float sampleRate,
    		boolean anonymizeIp,
    		String appId,
    		String appName,
    		String appVersion)
    {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(UnityPlayer.currentActivity);
        mTracker = analytics.newTracker(googleAnalyticsCode);

        //Set options of tracker
        analytics.setLocalDispatchPeriod(dispatchPeriod);

        analytics.setDryRun(dryRun);

        mTracker.setSampleRate(sampleRate);
        mTracker.setAnonymizeIp(anonymizeIp);

        mTracker.setAppId(appId);
        mTracker.setAppName(appName);
        mTracker.setAppVersion(appVersion);

        // Set last, so if any setup call throws, the helpers keep refusing calls.
        isInited = true;
        Log.v(LOG_TAG, "Init google analytics.");
    }

    public static void LogScreen(String screenName) {
        if (!isInited) {
            Log.w(LOG_TAG, "LogScreen was called, while Tracker is not init.");
            return;
        }
        // A screen name set on the tracker is also sent with later hits until it is changed.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void LogEvent(String category, String eventName, String label, long count) {
        if (!isInited) {
            Log.w(LOG_TAG, "LogEvent was called, while Tracker is not init.");
            return;
        }
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
        		.setCategory(category)
                .setAction(eventName)
                .setValue(count);
        // A null or empty label is left unset rather than sent as an empty string.
        if (label != null && label.length() != 0) {
            event.setLabel(label);
        }

        mTracker.send(event.build());
    }

    public static void ReportCampaign(String source, String campaign, String medium, String term, String content) {
        if (!isInited) {
            Log.w(LOG_TAG, "ReportCampaign was called, while Tracker is not init.");
            return;
        }

        Map<String, String> paramsMap = new HashMap<String, String>();

        SetMapParam(paramsMap, CAMPAIGN_SOURCE, source);
        SetMapParam(paramsMap, CAMPAIGN_NAME, campaign);
        SetMapParam(paramsMap, CAMPAIGN_MEDIUM, medium);
        SetMapParam(paramsMap, CAMPAIGN_KEYWORD, term);
        SetMapParam(paramsMap, CAMPAIGN_CONTENT, content);

        // setAll copies the map over the builder's own fields, so this entry replaces the
        // screenview hit type the builder set.
        SetMapParam(paramsMap, HIT_TYPE, "data");
        // This screen name stays on the tracker, so later events carry it until LogScreen sets
        // another.
        mTracker.setScreenName(CAMPAIGN_SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder()
              .setAll(paramsMap)
              .build()
        );

        Log.i(LOG_TAG, "Campaign tracked");
    }
    
    private static void SetMapParam(Map<String, String> map, String paramName, String paramValue) {
		if (paramName == null) {
			Log.w(LOG_TAG, "SetMapParam.set() called with a null paramName.");
			return;
		}
		// Null values are stored as "", so a null term sends &ck as an empty string and the map
		// never holds null.
		map.put(paramName, paramValue == null ? "" : paramValue);
	}
}
