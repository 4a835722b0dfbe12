/*
 * Reads launch parameters (server id, URL, open-from key) from an activity's intent, stores them
 * in DeviceInfo.LaunchData and asks DeviceInfo to forward them to Unity. onActivityCreated feeds
 * the starting intent through ProcessNewIntent, which is public and can also take later intents.
 * onActivityPaused clears DeviceInfo.mResumedFromActivity, which ProcessNewIntent sets when a URL
 * is present; the other lifecycle callbacks do nothing.
 */
package com.cymeza.deviceinfo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DeviceInfoLifecycleListener extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String DeepLinkKey = "deeplink_notification_key";
    public static final String C_SERVER_ID = "cli";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        ProcessNewIntent(intent);
    }

    public static void ProcessNewIntent(Intent intent){
        int serverId = tryGetServerId(intent);
        String url = tryGetUrl(intent);
        int key = GetOpenFromKey(intent);
        
        if (DeviceInfo.LaunchData == null) {
            DeviceInfo.LaunchData = new LaunchData(serverId, url, key);
        } else {
            // Reusing the existing object overwrites all three fields, so an intent without a URL
            // clears an earlier URL.
            DeviceInfo.LaunchData.Set(serverId, url, key);
        }
        
        if (url != null && !url.isEmpty()) {
            DeviceInfo.mResumedFromActivity = true;
        }
        DeviceInfo.SendParamsData();
    }
    
    private static int GetOpenFromKey(Intent intent) {
        Bundle extras = intent.getExtras();
        // Missing extras or a missing key both give 0.
        return extras != null ? extras.getInt("open_from_key", 0) : 0;
	}

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        DeviceInfo.mResumedFromActivity = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    private static String tryGetUrl(Intent intent) {
        Bundle bundle = intent.getExtras();

        String result = null;
        if (bundle != null) {
            // Extras win over the intent data, DeepLinkKey first, then "uri"; a key that is
            // present returns its string even when null, without falling back to getData.
            if (bundle.containsKey(DeepLinkKey))
                return bundle.getString(DeepLinkKey, null);
            else if (bundle.containsKey("uri"))
                return bundle.getString("uri", null);
        }

        Uri uri = intent.getData();
        if (uri != null) {
            result = uri.toString();
        }

        return result;
    }

    private static int tryGetServerId(Intent intent){
        Bundle bundle = intent.getExtras();
        // A missing id stays LaunchData.ServerNone, which the JSON leaves out.
        int result = LaunchData.ServerNone;
        if (bundle != null) {
            result = bundle.getInt(C_SERVER_ID, LaunchData.ServerNone);
        }
        return result;
    }
}
