/*
 * Tests how the game's native helpers reach the activity and report back through UnityPlayer.
 * Message-box buttons send their label with the box's id. A storage permission request answers the
 * game each time a result arrives. Picking an image sends its file path. Showing an image starts a
 * view intent on a FileProvider content URI. Answers are read through Game, which first runs
 * pending main-thread work.
 */
package com.cymeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.cymeza.nativedialogs.NativeDialogsHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SupportAndDialogsTest {
    /**
     * The permissions that SupportNativeHelper is expected to request and check.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void messageBoxButtonsSendTheirLabelWithTheCallsId() {
        Game.start();
        ArrayList<String> labels = new ArrayList<>(Arrays.asList("No", "Later", "Yes"));
        // The returned id goes into the click message, so the game can tell which box a click came
        // from.
        int uid = new NativeDialogsHelper().messageBox("Title", "Sure?", labels, null, "Dialogs", true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Labels map in list order: the first is the negative button, the second the neutral, the
        // third the positive.
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message body is "MessageBox", the box's id and the label, separated by newlines.
        assertEquals("MessageBox\n" + uid + "\nYes", Game.last("Dialogs", "MessageBoxButtonClicked"));

        // This box has a null receiver.
        new NativeDialogsHelper().messageBox(null, null, labels, null, null, true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        // Only the earlier "Yes" message was logged, so clicking a box with a null receiver sends
        // nothing.
        assertEquals(1, ShadowLog.getLogsForTag(UnityPlayer.TAG).size());
    }

    @Test
    public void permissionRequestAnswersTheGame() throws Exception {
        CustomCymezaActivity activity = Game.start();
        SupportNativeHelper.Init("Support");
        // No storage permission has been granted yet in this fresh run.
        assertFalse(SupportNativeHelper.HasPermissions());

        SupportNativeHelper.RequestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // A denied answer for the helper's request code sends granted=false.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(new JSONObject(Game.last("Support", "OnConfirmPermission")).getBoolean("granted"));

        // Grants the permission in the shadow application, so HasPermissions sees it on the next
        // check.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The same request code answers again, so the helper's callback still handles a second
        // result for it.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new JSONObject(Game.last("Support", "OnConfirmPermission")).getBoolean("granted"));
        assertTrue(SupportNativeHelper.HasPermissions());
    }

    @Test
    public void attachedImagePathReachesTheGame() {
        CustomCymezaActivity activity = Game.start();
        SupportNativeHelper.Init("Support");
        // A gallery app's image row.
        Uri picked = Uri.parse("content://gallery/images/7");
        // The fake cursor stands for the gallery's row behind the picked URI. It only accepts a
        // lookup of the DATA column and returns the file path from it.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                assertEquals(MediaStore.Images.Media.DATA, column);
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "/sdcard/DCIM/shot.jpg";
            }

            @Override
            public void close() {
            }
        });

        SupportNativeHelper.AttachImage();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The image pick is started for a result under request code 100500 with ACTION_PICK.
        assertEquals(100500, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick sends the game nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(Game.last("Support", "AttachImage"));
        // An OK result whose data is the picked URI is resolved through the content resolver, and
        // its path is sent to Support.AttachImage.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/sdcard/DCIM/shot.jpg", Game.last("Support", "AttachImage"));
    }

    @Test
    public void showImageOpensItThroughTheFileProvider() {
        CustomCymezaActivity activity = Game.start();
        // The file sits under the app's files directory, so it can be shared through the app's
        // FileProvider.
        SupportNativeHelper.ShowImage(new File(activity.getFilesDir(), "shot.png").getPath());

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.cymeza.fileprovider", view.getData().getAuthority());
        // The viewer receives a content URI, not a file path, and is granted read access to it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
