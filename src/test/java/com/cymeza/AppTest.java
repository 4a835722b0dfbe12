/*
 * Tests the activity and application through a Robolectric launch. They cover forwarding launch
 * parameters from the starting and later intents, copying a link to the clipboard with a toast,
 * and routing permission answers by request code. They also cover the uncaught-exception handler
 * that HandleUnhandled installs, which drops Play services crashes on worker threads and passes
 * everything else to the previous handler.
 */
package com.cymeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cymeza.activitycallbacks.RequestPermissionCallback;
import com.cymeza.deviceinfo.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void launchSendsDeeplinkAndServerIdAndNewIntentSendsTheNext() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("cymeza://shop?f=3")).putExtra("cli", 7);
        // Game.launch runs create, start and resume, so the application's onCreate has already run
        // here.
        ActivityController<CustomCymezaActivity> controller = Game.launch(launch);

        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        // The flag is private and only activityResumed sets it to true, so it reads true only if
        // resuming the activity called activityResumed.
        assertTrue(CustomApplication.isActivityVisible());
        // The receiver is registered after the launch, yet the next read finds a message. The test
        // therefore expects registering to deliver the parameters stored since launch.
        DeviceInfo.SetLaunchParamsReceiver("Game", "OnLaunchParams");
        JSONObject params = new JSONObject(Game.last("Game", "OnLaunchParams"));
        // "s" comes from the "cli" extra (7), and "u" is the launch URI unchanged.
        assertEquals(7, params.getInt("s"));
        assertEquals("cymeza://shop?f=3", params.getString("u"));
        assertEquals(0, params.getInt("k"));
        assertTrue(controller.get().IsResumedFromActivity());

        // The new intent has no "cli" extra, and the game gets its URI with no "s" key at all.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cymeza://event")));
        params = new JSONObject(Game.last("Game", "OnLaunchParams"));
        assertEquals("cymeza://event", params.getString("u"));
        assertFalse(params.has("s"));

        // Pausing clears the resumed state that the launch set.
        controller.pause();
        assertFalse(controller.get().IsResumedFromActivity());
    }

    @Test
    public void copyLinkFillsClipboardAndShowsToast() {
        CustomCymezaActivity activity = Game.start();
        activity.CopyLink("https://cymeza.example/invite", "Copied!");
        // Runs the posted main-thread work before the clipboard and the latest toast are read.
        Game.idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://cymeza.example/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionResultsReachTheCallbackOfTheirRequestCode() {
        CustomCymezaActivity activity = Game.start();
        final List<int[]> calls = new ArrayList<>();
        // The callback is keyed by request code 4242. Answers for any other code must not reach
        // it.
        CustomCymezaActivity.addPermissionRequestCallback(4242, new RequestPermissionCallback() {
            @Override
            public void Call(String[] permissions, int[] grantResult) {
                calls.add(grantResult);
            }
        });
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};

        activity.onRequestPermissionsResult(4242, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Code 4343 has no callback registered, so this answer is dropped.
        activity.onRequestPermissionsResult(4343, permissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(1, calls.size());
        assertEquals(PackageManager.PERMISSION_GRANTED, calls.get(0)[0]);
    }

    @Test
    public void playServicesCrashesOffTheUiThreadAreSwallowed() {
        // The JVM-wide handler is saved here and restored in finally, so later tests keep the
        // original one.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> forwarded = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                forwarded.add(e);
            }
        });
        try {
            // Installs the app's handler over the recording one. The recording handler then only
            // sees what the app's handler forwards.
            CustomCymezaActivity.HandleUnhandled();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            RuntimeException gms = new RuntimeException("gms");
            // A single frame in the com.google.android.gms package is what marks this exception as
            // a Play services crash.
            gms.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.google.android.gms.Task", "run", "Task.java", 1)});
            Thread worker = new Thread();

            // A gms crash on a worker thread is swallowed.
            handler.uncaughtException(worker, gms);
            // The same crash on the test's own thread, which Robolectric runs as the main thread,
            // is forwarded.
            handler.uncaughtException(Thread.currentThread(), gms);
            handler.uncaughtException(worker, new RuntimeException("game"));
            // Two of three were forwarded: the gms crash on the main thread, then the "game" one
            // from the worker.
            assertEquals(2, forwarded.size());
            assertEquals("game", forwarded.get(1).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
