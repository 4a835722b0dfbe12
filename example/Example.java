/*
 * Drives the app through Robolectric the way a real launch does: a deeplink intent starts
 * CustomCymezaActivity, and then the game's calls follow. It registers a receiver for launch
 * parameters, reads the device model, and shows a two-button message box whose button is then
 * clicked. Everything UnityPlayer received is logged under its tag, and the run prints it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cymeza.CustomCymezaActivity;
import com.cymeza.deviceinfo.DeviceInfo;
import com.cymeza.nativedialogs.NativeDialogsHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches the game from a deeplink, then the game's script does its part.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // The "cli" extra (7) travels with the deeplink URI so the launch carries both a link and
        // a number.
        Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse("cymeza://shop?f=3")).putExtra("cli", 7);
        // setup() takes the activity through create, start and resume before the game's calls run.
        Robolectric.buildActivity(CustomCymezaActivity.class, deeplink).setup();

        // The game's script.
        DeviceInfo.SetLaunchParamsReceiver("GameManager", "OnLaunchParams");
        System.out.println("DeviceInfo.GetModelFullName() = " + DeviceInfo.GetModelFullName());
        new NativeDialogsHelper().messageBox("Welcome", "Play now?",
                new ArrayList<>(Arrays.asList("Later", "Play")), null, "GameManager", true);
        // The player taps Play, the dialog's second (neutral) button.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the main-thread work that the click posted, so the button's message is logged
        // before it is read below.
        shadowOf(Looper.getMainLooper()).idle();

        // Newlines in a message are escaped so each message prints on one line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            System.out.println("Unity received " + item.msg.replace("\n", "\\n"));
    }
}
