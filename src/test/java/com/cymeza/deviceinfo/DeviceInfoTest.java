/*
 * Checks the device queries that game code reads from DeviceInfo: model name, screen size, network
 * state, user agent and install referrer. Each runs on a Robolectric activity started by
 * Game.start. The user-agent check runs on its own thread while the main looper is pumped, because
 * the old-SDK path needs work done on the UI thread. The referrer test shows a broadcast held back
 * until the game asks for it. It is then passed decoded to the named object, and later broadcasts
 * are forwarded at once.
 */
package com.cymeza.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.WebView;

import com.cymeza.CustomCymezaActivity;
import com.cymeza.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * The mdpi qualifiers give a 400 by 700 dp screen, which is where the expected width and
     * height of 400 and 700 come from.
     */
    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void deviceQueries() throws Exception {
        CustomCymezaActivity activity = Game.start();
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Maker Z5");
        // The full name is the manufacturer followed by the model. It appears once, whether or not
        // the model already begins with the manufacturer.
        assertEquals("Maker Z5", DeviceInfo.GetModelFullName());
        ShadowBuild.setModel("Z5");
        assertEquals("Maker Z5", DeviceInfo.GetModelFullName());

        assertEquals(400, DeviceInfo.GetScreenWidth());
        assertEquals(700, DeviceInfo.GetScreenHeight());

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected Wi-Fi network maps to 0, while a connected one and no active network both
        // map to -1.
        assertEquals(0, DeviceInfo.GetNetworkState());
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(-1, DeviceInfo.GetNetworkState());
        network.setActiveNetworkInfo(null);
        assertEquals(-1, DeviceInfo.GetNetworkState());

        // Below API 17 the agent comes from a WebView made on the UI thread; the game asks from its own.
        final String[] agent = new String[1];
        // The result is written into a one-element array because the lambda can only capture
        // effectively final locals.
        Thread game = new Thread(() -> agent[0] = DeviceInfo.GetUserAgent());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 16 to take the pre-17 branch, and the finally block restores it so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            game.start();
            // The work posted to the UI thread runs only when the main looper is idled. The loop
            // keeps idling it and gives up after 200 rounds of up to 50 ms each.
            for (int i = 0; i < 200 && game.isAlive(); i++) {
                Game.idle();
                game.join(50);
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The expected value is a fresh WebView's agent string on the same activity.
        assertEquals(new WebView(activity).getSettings().getUserAgentString(), agent[0]);
    }

    @Test
    public void installReferrerReachesTheGameDecoded() {
        CustomCymezaActivity activity = Game.start();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName());
        activity.sendBroadcast(referrer.putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dwinter"));
        Game.idle();
        // Nothing reaches the game before it asks, even though the referrer broadcast was already
        // delivered.
        assertEquals(0, Game.received("Install", "OnInstallInfoReceived").size());

        DeviceInfo.RequestInstallInfo("Install");
        // RequestInstallInfo hands the stored referrer, percent-decoded, to the named object and
        // method.
        assertEquals("utm_source=ads&utm_campaign=winter", Game.last("Install", "OnInstallInfoReceived"));

        activity.sendBroadcast(referrer.putExtra("referrer", "utm_source%3Dmail"));
        assertEquals("utm_source=mail", Game.last("Install", "OnInstallInfoReceived"));
        // An empty referrer is not forwarded, so the count stays at two.
        activity.sendBroadcast(referrer.putExtra("referrer", ""));
        assertEquals(2, Game.received("Install", "OnInstallInfoReceived").size());
    }
}
