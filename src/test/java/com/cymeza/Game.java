package com.cymeza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's side in tests: starts the app as Android does and reads what UnityPlayer received.
 */
public final class Game {
    public static ActivityController<CustomCymezaActivity> launch(Intent intent) {
        return Robolectric.buildActivity(CustomCymezaActivity.class, intent).setup();
    }

    public static CustomCymezaActivity start() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Runs the work posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages that receiver.method got, oldest first. */
    public static List<String> received(String receiver, String method) {
        idle();
        String prefix = receiver + "." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix))
                messages.add(item.msg.substring(prefix.length()));
        }
        return messages;
    }

    /** Waits, up to ten seconds, until receiver.method has got count messages; returns them. */
    public static List<String> awaitReceived(String receiver, String method, int count) throws InterruptedException {
        for (int i = 0; i < 200 && received(receiver, method).size() < count; i++)
            Thread.sleep(50);
        return received(receiver, method);
    }

    public static String last(String receiver, String method) {
        List<String> messages = received(receiver, method);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
