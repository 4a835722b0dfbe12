/*
 * Tests the Play services layer: Play Games sign-in, leaderboards, achievements and sign-out, the
 * advertising-ID lookup, and two helpers. One checks an application flag of an installed package
 * and one encodes Base64. Sign-in state lives in the service for the whole process, so the whole
 * games course runs as one ordered test. Results are read from UnityPlayer messages or from the
 * log tag "Games".
 */
package com.cymeza.achievments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cymeza.CustomCymezaActivity;
import com.cymeza.Game;
import com.cymeza.deviceinfo.DeviceInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.util.Base64Utils;
import com.google.android.gms.common.util.PackageUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    /** The service is set up once per process, so its whole course is one test. */
    @Test
    public void playGamesSignInLeaderboardAndSignOut() {
        CustomCymezaActivity activity = Game.start();
        // "Games" becomes the receiver of every later sign-in and sign-out message.
        GooglePlayGamesService.init("Games");
        // A forced login sends exactly one OnLoginSuccess.
        GooglePlayGamesService.login(true);
        assertEquals(1, Game.received("Games", "OnLoginSuccess").size());

        GooglePlayGamesService.showLeaderboard("top");
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboard screen is started for a result under request code 15002, with the
        // leaderboard id as an extra.
        assertEquals(15002, shown.requestCode);
        assertEquals("top", shown.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        // A reconnect-required result from that screen signs the player out and sends OnLogout.
        shadowOf(activity).receiveResult(shown.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals(1, Game.received("Games", "OnLogout").size());
        assertFalse(GooglePlayGamesService.isSignedIn());
        GooglePlayGamesService.showLeaderboard("top");
        // While signed out, showLeaderboard starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        GooglePlayGamesService.login(true);
        Game.idle();
        GooglePlayGamesService.logout();
        // After logout, an unforced login does not sign the player back in. The forced login that
        // follows does.
        GooglePlayGamesService.login(false);
        Game.idle();
        assertFalse(GooglePlayGamesService.isSignedIn());
        GooglePlayGamesService.login(true);
        Game.idle();
        assertTrue(GooglePlayGamesService.isSignedIn());

        GooglePlayGamesService.reportRaiting("top", 1200);
        GooglePlayGamesService.reportAchievements("first_win", 3);
        // Entries 1 and 2 under the "Games" tag are the score and achievement reports, in call
        // order.
        assertEquals("Score 1200 submitted to leaderboard top", ShadowLog.getLogsForTag("Games").get(1).msg);
        assertEquals("Achievement first_win set to 3 steps", ShadowLog.getLogsForTag("Games").get(2).msg);
        GooglePlayGamesService.showAchievements();
        // The achievements screen uses request code 15003.
        assertEquals(15003, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A failure after a forced login is reported; a later unforced one, with auto sign-in off,
        // is not resolved but still reported.
        new GooglePlayGamesService().onConnectionFailed(new ConnectionResult(4, null));
        // The failure carries a resolution intent that could be started.
        PendingIntent signIn = PendingIntent.getActivity(activity, 0, new Intent("sign.in"), PendingIntent.FLAG_IMMUTABLE);
        new GooglePlayGamesService().onConnectionFailed(new ConnectionResult(4, signIn));
        // Nothing was started, so the unforced failure was reported without being resolved.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Both failures reached the game, the one without a resolution and the one with it.
        assertEquals(2, Game.received("Games", "OnLoginFailed").size());
    }

    @Test
    public void advertisingIdIsSentAndKept() throws Exception {
        Game.start();
        DeviceInfo.GetAdvertisingInfoAsync("Ads");
        // The lookup is asynchronous, so awaitReceived polls the log until the first answer
        // arrives.
        JSONObject first = new JSONObject(Game.awaitReceived("Ads", "OnAdvertisingInfoReceived", 1).get(0));
        DeviceInfo.GetAdvertisingInfoAsync("Ads");
        List<String> both = Game.awaitReceived("Ads", "OnAdvertisingInfoReceived", 2);

        // isLAT is sent as the string "0", not as a boolean.
        assertEquals("0", first.getString("isLAT"));
        assertFalse(first.getString("Id").isEmpty());
        // A second lookup sends the same Id as the first.
        assertEquals(first.getString("Id"), new JSONObject(both.get(1)).getString("Id"));
    }

    @Test
    public void packageFlagAndBase64() {
        CustomCymezaActivity activity = Game.start();
        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "com.other.app";
        stopped.applicationInfo = new ApplicationInfo();
        stopped.applicationInfo.packageName = stopped.packageName;
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        // Installs a package whose only application flag is FLAG_STOPPED.
        shadowOf(activity.getPackageManager()).installPackage(stopped);

        assertTrue(PackageUtils.hasApplicationFlag(activity, "com.other.app"));
        // A package that is not installed gives false.
        assertFalse(PackageUtils.hasApplicationFlag(activity, "com.missing.app"));

        // "hi" encodes to "aGk=" followed by a newline, which the encoder adds at the end.
        assertEquals("aGk=\n", Base64Utils.encode("hi".getBytes()));
        // Null input gives null output.
        assertNull(Base64Utils.encode(null));
    }
}
