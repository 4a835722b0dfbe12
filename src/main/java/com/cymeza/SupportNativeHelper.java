package com.cymeza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.cymeza.activitycallbacks.RequestPermissionCallback;
import com.cymeza.unity.UnityCallable;
import com.cymeza.unity.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Java bridge for processing native calls from unity support manager.
 */
@SuppressWarnings("WeakerAccess")
public class SupportNativeHelper {
    private static final String Tag = "SupportNativeHelper";

    /**
     * Must differ from the other permission request code (60301) routed through
     * onRequestPermissionsResult.
     */
    private static final int PermissionCode = 60303;        // Identifier of permission request for images access
    /**
     * Must differ from RC_REQUEST (10001), because both arrive through the same onActivityResult
     * chain.
     */
    private static final int AttachmentRequestCode = 100500;   // Identifier of attachment request for images access

    private static final String CONFIRM_PERMISSION = "OnConfirmPermission"; // Method name client callback for permission auth result
    private static final String ATTACH_IMAGE = "AttachImage";               // Method name client callback for image search result
    private static final String ANSWER_RECEIVED = "OnAnswerReceived";       // Method name client callback for new answer from support manager

    private static String mReceiverName;        // Name of game object for processing unity messages via "Java-Unity" bridge.

    /**
     * Initialize support dependencies. Adding callbacks and core game object name.
     * @param receiver Name of game object in scene. We can send messages to this object from java.
     */
    @UnityCallable
    public static void Init(String receiver){
        Log.i(Tag, "Init called");

        // Every message to Unity is skipped while this is null or empty.
        mReceiverName = receiver;

        // Add callback for permission request
        CustomCymezaActivity.addPermissionRequestCallback(PermissionCode, new RequestPermissionCallback() {
            @Override
            public void Call(String[] permissions, int[] grantResult) {
                processPermissionResult(permissions, grantResult);
            }
        });
    }

    /**
     * Pick image for using in support manager as attachment.
     */
    @UnityCallable
    public static void AttachImage(){
        // Create new intent for searching image on player device
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start request activity
        UnityPlayer.currentActivity.startActivityForResult(i, AttachmentRequestCode);
    }

    /**
     * Show image in external application
     */
    @UnityCallable
    public static void ShowImage(String filePath){
        if (filePath != null)
        {
            File file = new File(filePath);

            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                fileUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", file);
            else
                fileUri = Uri.fromFile(file);

            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);

            openFileIntent.setDataAndType(fileUri, "image/*");
            // Lets the viewing app read the content URI.
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UnityPlayer.currentActivity.startActivity(openFileIntent);
        }
    }

    /**
     * Check images permissions. Needed for picking images for attachment.
     * @return Indicates Has or not permissions for image picking.
     */
    @UnityCallable
    public static boolean HasPermissions(){
        //Check that android can request permissions
        boolean canShowPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // Below API 23 permissions are granted at install, so this returns true.
        // checkSelfPermission is only reached from API 23, where it exists on Activity.
        return !(canShowPermissions && CustomCymezaActivity.canShowPermissions() &&
                UnityPlayer.currentActivity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * If application has no permissions then we can request it via this method.
     */
    @UnityCallable
    public static void RequestPermissions(){
        Log.i(Tag,"Request images permission");
        // Activity.requestPermissions needs API 23. The answer returns through
        // onRequestPermissionsResult under PermissionCode.
        UnityPlayer.currentActivity.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionCode);
    }

    /**
     * Notification callback for update unity game object with new data
     * @param ticketId Identifier of ticket context
     * @param answerId Identifier for answer data
     */
    public static void onAnswerReceived(String ticketId, String answerId) {
        Log.i(Tag,"Received new answer from support manager");
        // Silently drops the notification if either id is null or no receiver is set.
        if (null == ticketId || null == answerId || mReceiverName == null || mReceiverName.isEmpty())
            return;

        // Sending notification about new answer.
        new UnityMessage(mReceiverName, ANSWER_RECEIVED).put("ticket", ticketId).put("type", answerId).send();
    }

    /**
     * Activity callback on new result from attachment request.
     * Process result and extract path to image on device
     * @param requestCode Request code identifier
     * @param resultCode Result code identifier
     * @param data Data result code of searched image
     * @return Is can be processed as result of this activity
     */
    static boolean processResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes return false, so the activity passes them on.
        if(resultCode != Activity.RESULT_OK || requestCode != AttachmentRequestCode || data == null){
            return false;
        }

        // Get search result url as URI
        Uri selectedImage = data.getData();
        // The DATA column gives a file path rather than a content URI.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Creating cursor for getting image path
        Cursor cursor = UnityPlayer.currentActivity.getContentResolver().query(
                selectedImage, filePathColumn, null, null, null);

        if(cursor == null)
        {
            Log.e(Tag,"Cursor is null!");
            return false;
        }
        // The cursor is closed on every way out, an exception from it included.
        try {
            // Obtaining filepath by cursor
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // getString return real path of the image
            String imgPath = cursor.getString(columnIndex);

            // Sending result to client side
            if(mReceiverName == null || mReceiverName.isEmpty()) {
                return false;
            }

            new UnityMessage(mReceiverName, SupportNativeHelper.ATTACH_IMAGE).sendString(imgPath);

            return true;
        } finally {
            cursor.close();
        }
    }

    /**
     * Processing permission request result.
     * @param permissions Request permissions
     * @param results Results for request permissions
     */
    private static void processPermissionResult(String[] permissions, int[] results) {
        if(permissions == null || results == null){
            Log.e(Tag,"Arguments is null");
            return;
        }

        if(mReceiverName == null || mReceiverName.isEmpty())
            return;

        // "granted" is true only if every result is granted. An empty results array counts as
        // granted.
        new UnityMessage(mReceiverName, CONFIRM_PERMISSION).put("granted", CustomCymezaActivity.GrantedAll(results)).send();
    }
}
