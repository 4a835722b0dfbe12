package com.cymeza;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.cymeza.achievments.GooglePlayGamesService;
import com.cymeza.activitycallbacks.RequestPermissionCallback;
import com.cymeza.billing.PurchaseHelper;
import com.cymeza.deviceinfo.DeviceInfo;
import com.cymeza.deviceinfo.DeviceInfoLifecycleListener;
import com.cymeza.notifications.NotificationSender;
import com.cymeza.notifications.logs.NotificationTrackingHelper;
import com.cymeza.unity.UnityCallable;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Activity initialization and processing all global events.
 */
public class CustomCymezaActivity extends UnityPlayerActivity {
    // TAG for output to logs
    private static final String LOG_TAG = "UnityCymezaActivity";
    private int mUIFlags = 0;

    //Permission request code
    private static final int PermissionsRequestCode = 60301;

    // [UnityPlayerActivity] Setup and handle events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Loads the AsyncTask class on the thread running onCreate. Any failure here is
            // ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        // Must be set before updateSystemUI(), which does nothing while the view is null.
        mDecorView = getWindow().getDecorView();
        updateSystemUI();
        NotificationTrackingHelper.OnOpenFromIntent();
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Bars shown (value 0) are left alone here; resume and regaining focus reapply the
                // flags. The listener is detached while reapplying, so setSystemUiVisibility
                // cannot re-enter this callback.
                if (visibility != View.SYSTEM_UI_FLAG_VISIBLE && visibility != mUIFlags) {
                    mDecorView.setOnSystemUiVisibilityChangeListener(null);
                    updateSystemUI();
                    mDecorView.setOnSystemUiVisibilityChangeListener(this);
                }
            }
        });
        NotificationSender.ClearMessages(this);
        // Handles the launch intent once. Later intents arrive through onNewIntent.
        processingLaunchParams(getIntent());
    }

    // [UnityPlayerActivity] Setup and handle events
    // On resume events get deeplink data via "getIntent()" method. And then process it.
    @Override
    protected void onResume() {
        super.onResume();

        // Notify application, that activity resumed.
        CustomApplication.activityResumed();
        // getIntent() reflects the latest intent, because onNewIntent stores it with setIntent.
        NotificationTrackingHelper.SetLaunchReason(this.getIntent());
        NotificationSender.ClearMessages(this);

        updateSystemUI();
    }

    /**
     * Set up new intent from deeplink.
     * Run deeplink processing function with new intent as parameter.
     * @param intent Deeplink intent with parameters.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The intent is processed before setIntent, so getIntent() still returns the previous
        // intent during processing.
        if(intent != null) {
            NotificationTrackingHelper.OnOpenFromIntent();
            processingLaunchParams(intent);
            setIntent(intent);
        }
    }

    // [UnityPlayerActivity] Setup and handle events
    @Override
    protected void onPause() {
        super.onPause();
        CustomOnPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        PurchaseHelper.Destroy();
    }

    public boolean IsResumedFromActivity() {
        return DeviceInfo.mResumedFromActivity;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus ) {
            updateSystemUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("UnityActivity", "requestCode: " + requestCode + " resultCode:" + resultCode + " Intent:" + data);
        // Handlers are tried in order, and the first to return true claims the result. Only
        // unclaimed results reach super. Request codes 10001 and 100500 keep billing and
        // attachments apart.
        if (PurchaseHelper.ProcessActivityResult(requestCode, resultCode, data) ||
                GooglePlayGamesService.processActivityResult(requestCode, resultCode, data) ||
                SupportNativeHelper.processResult(requestCode, resultCode, data)){
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Static, so it is shared by all activity instances. Entries are never removed.
     */
    private static final SparseArray<RequestPermissionCallback> PermissionsCallback = new SparseArray<>();

    /**
     * This function needed for processing response from "request dangerous permissions popup.
     * And needed to be used in RequestPermissions/RequestRuntimePermission functions.
     * @param permsRequestCode Request code for identification request sender.
     * @param permsString Permissions to request.
     * @param permsResults Permission request result.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permsString, int[] permsResults)
    {
        // Assumes the results array is at least as long as the permissions array.
        for (int i=0; i<permsString.length; i++)
            Log.i(LOG_TAG, permsString[i] + " permission status: " + permsResults[i]);

        if(PermissionsCallback.size() == 0){
            Log.i(LOG_TAG, "Callbacks array is null or empty");
            return;
        }

        // Callbacks are keyed by request code. An unregistered code is only logged.
        RequestPermissionCallback callback = PermissionsCallback.get(permsRequestCode);
        if(callback != null) {
            callback.Call(permsString, permsResults);
        } else {
            Log.w(LOG_TAG, "Callback id not found");
        }
    }

    /**
     * Coping string to clipboard of player device.
     */
    @UnityCallable
    public void CopyLink(final String link, final String successfulDoneMessage) {
        // Clipboard and toast work runs on the UI thread, whatever thread calls this.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Referal_link", link);
                clipboard.setPrimaryClip(clip);
                Context ctx = getApplicationContext();
                Toast toast = Toast.makeText(ctx, successfulDoneMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Custom pause logic from Unity side. Must be added to processing pause event in Unity code.
     */
    @UnityCallable
    public void CustomOnPause(){
        CustomApplication.activityPaused();
    }

    /**
     * Adding callback for permission request if not added yet.
     * @param id Key for request.
     * @param callback Processing permission request method.
     */
    public static void addPermissionRequestCallback(int id, RequestPermissionCallback callback){
        // The first registration wins. Later ones with the same id are dropped with an error log.
        if(PermissionsCallback.indexOfKey(id) >= 0) {
            Log.e(LOG_TAG, "Key already exists");
            return;
        }
        PermissionsCallback.append(id, callback);
    }

    //REGION: RequestingPermission demands

    /**
     * Functions to check permission request demands. In android 6.0 and above new logic was implemented.
     * @return Permission request demand.
     */
    public static boolean canShowPermissions(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Processing permission request results. Granted all request permissions or not.
     * @param grantResult Permission request result array.
     * @return Granted all request permission or not.
     */
    public static boolean GrantedAll(int[] grantResult) {
        // An empty array counts as all granted.
        for(int result : grantResult){
            if(result != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }


    // Redraw UI on android side for pause and resume screen demand from android side.
    private View mDecorView;
    public void updateSystemUI(){
        if (mDecorView != null) {
            // Flags accumulate by API level, so from KitKat on all seven are set. mUIFlags keeps
            // the value for the visibility listener's comparison.
            int UIOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                UIOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                UIOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            mUIFlags = UIOptions;
            mDecorView.setSystemUiVisibility(UIOptions);
        }
    }

    /**
     * Installs a default exception handler that ignores crashes raised by
     * Google Play services code on threads other than the UI thread.
     */
    private static long mUIThreadId;
    private static Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    public static void HandleUnhandled() {

        // Call once, from the UI thread: that thread's id marks the one thread whose crashes are
        // always forwarded.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        mUIThreadId = Thread.currentThread().getId();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            public void uncaughtException(Thread t, Throwable e)
            {
                // On other threads, an exception whose top frame mentions com.google.android.gms
                // is swallowed. Everything else goes to the previous handler, and is dropped if
                // there was none.
                if(e != null && t.getId() != mUIThreadId) {
                    StackTraceElement stackTraceElement[] = e.getStackTrace();
                    if(stackTraceElement!=null && stackTraceElement.length>0 && stackTraceElement[0].toString().contains("com.google.android.gms")){
                        return;
                    }
                }
                if(mDefaultExceptionHandler != null)
                    mDefaultExceptionHandler.uncaughtException(t, e);
            }
        });
    }

    private void processingLaunchParams(Intent intent) {
        NotificationTrackingHelper.CheckDeeplinkOpen(intent);
        DeviceInfoLifecycleListener.ProcessNewIntent(intent);
    }


}
