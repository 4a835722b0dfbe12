/*
 * Stand-in for Unity's UnityPlayer: the engine that loads this library is not served and is not
 * rebuilt. UnitySendMessage writes each message to the log under TAG, so that a run or a test can
 * read what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /**
     * Logs "gameObject.method: message".
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
