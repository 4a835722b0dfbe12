/*
 * Static Firebase Analytics wrapper that Unity calls to log screens, events, campaign data, the
 * user id and game milestones. Init must run first to store the shared FirebaseAnalytics instance
 * taken from the current Unity activity. Every other method checks that instance through
 * IsFirebaseAvailable and, before Init, logs an error and drops the call. Each method packs its
 * arguments into a Bundle under fixed keys and logs an event by name.
 */
package com.cymeza.firebase;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

public final class FirebaseHelper {
    private static final String Tag = "FirebaseHelper";
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void Init() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(UnityPlayer.currentActivity);
    }

    public static void LogScreenFirebase(String screenName) {
        if (IsFirebaseAvailable()) {
            // The third argument is the screen class override; a fixed string is passed for every
            // screen.
            mFirebaseAnalytics.setCurrentScreen(UnityPlayer.currentActivity, screenName, "NotImplemented");
        }
    }

    public static void LogEventFirebase(String category, String action, String label, long value) {
        if (IsFirebaseAvailable()) {
            Bundle params = new Bundle();
            params.putString("category", category);
            params.putString("action", action);
            params.putString("label", label);
            params.putLong("value", value);
            // The action is used as the event name and is also repeated inside the parameters
            // alongside category, label and value.
            mFirebaseAnalytics.logEvent(action, params);
        }
    }

    public static void ReportCampaignFirebase(String source, String campaign, String medium, String term, String content) {
        if (IsFirebaseAvailable()) {
            Bundle params = new Bundle();
            params.putString("source", source);
            params.putString("campaign", campaign);
            params.putString("medium", medium);
            params.putString("term", term);
            params.putString("content", content);
            // Every campaign, whatever its source, is logged under this one event name.
            mFirebaseAnalytics.logEvent("notification_campaign", params);
            Log.i(Tag, "Campaign tracked");
        }
    }

    public static void SetUserIdFirebase(String id) {
        if (IsFirebaseAvailable()) {
            mFirebaseAnalytics.setUserId(id);
        }
    }

    public static void ReportVirtualCurrency(String itemCategory, String currencyName, double value, long itemId) {
        // currencyName is not in this log line, though it is sent in the bundle.
        Log.d(Tag,"itemCategory = "+itemCategory+"; ; value = "+value
                                +"; itemId = "+itemId);
        if (IsFirebaseAvailable()) {
            Bundle bundle = new Bundle();
            // The item category is stored under the item_name key.
            bundle.putString("item_name", itemCategory);
            bundle.putString("virtual_currency_name", currencyName);
            bundle.putLong("item_id", itemId);
            bundle.putDouble("value", value);
            mFirebaseAnalytics.logEvent("spend_virtual_currency",bundle);
        }
    }

    public static void LevelUp(int value) {
        if (IsFirebaseAvailable()) {
            Bundle bundle = new Bundle();
            // The level is sent as text, so 5 becomes "5", not a numeric parameter.
            bundle.putString("level", Integer.toString(value));
            mFirebaseAnalytics.logEvent("level_up", bundle);
        }
    }

    public static void TrackJoinGroup(long allianceId) {
        if (IsFirebaseAvailable()) {
            Bundle bundle = new Bundle();
            // The id is sent as text, e.g. 1234 becomes "1234".
            bundle.putString("group_id", Long.toString(allianceId));
            mFirebaseAnalytics.logEvent("join_group", bundle);
        }
    }

    public static void TrackTutorialComplete() {
        if (IsFirebaseAvailable()) {
            // Logged with no parameters.
            mFirebaseAnalytics.logEvent("tutorial_complete", null);
        }
    }

    public static void TrackQuestState(String questCompleteEvent, String prototypesId, int prototypeId) {
        if (IsFirebaseAvailable()) {
            Bundle bundle = new Bundle();
            // The caller picks both the event name and the parameter key: ("quest_done", "proto",
            // 42) logs event quest_done with proto = "42".
            bundle.putString(prototypesId, Integer.toString(prototypeId));
            mFirebaseAnalytics.logEvent(questCompleteEvent, bundle);
        }
    }

    private static boolean IsFirebaseAvailable() {
        boolean result = true;
        if (mFirebaseAnalytics == null) {
            result = false;
            Log.e(Tag, "Firebase isn't inited");
        }
        return result;
    }
}
