/*
 * Stand-in for Google Play Games (not served; sign-in services are not rebuilt). Submitted scores
 * and steps are written to the log; the screens' intents name the screen and carry its id.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Imitates Play Games calls, but sign-out, score submission and achievement steps are only written
 * to the log here, whereas the real Games sends each of them to the games service.
 */
public final class Games {
    private static final String TAG = "Games";

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "Player signed out");
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "Score " + score + " submitted to leaderboard " + leaderboardId);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }

    public static final class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        public static void setSteps(GoogleApiClient client, String achievementId, int steps) {
            Log.i(TAG, "Achievement " + achievementId + " set to " + steps + " steps");
        }
    }
}
