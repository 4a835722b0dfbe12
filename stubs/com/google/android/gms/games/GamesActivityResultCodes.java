/*
 * Stand-in for Google Play Games' result codes (not served, see Games): the result that the games
 * screens give when the player signed out there.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = Activity.RESULT_FIRST_USER + 10000;
}
