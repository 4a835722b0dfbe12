package com.cymeza;

import android.app.Application;

import com.cymeza.cloudsettings.CloudHelper;
import com.cymeza.deviceinfo.DeviceInfoLifecycleListener;
import com.cymeza.notifications.NotificationsLifecycleListener;
import com.cymeza.notifications.local.LocalNotificationsApi;

/**
 * The manifest's application. Starts the parts that nothing else starts and tracks whether the
 * game's activity is visible.
 */
public class CustomApplication extends Application {
    private static boolean mActivityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new DeviceInfoLifecycleListener());
        registerActivityLifecycleCallbacks(new NotificationsLifecycleListener());
        CloudHelper.Initialization(getApplicationContext());
        LocalNotificationsApi.Initialize(getApplicationContext());
        // onCreate runs on the UI thread, once per process.
        CustomCymezaActivity.HandleUnhandled();
    }

    public static boolean isActivityVisible() {
        return mActivityVisible;
    }

    public static void activityResumed() {
        mActivityVisible = true;
    }

    public static void activityPaused() {
        mActivityVisible = false;
    }
}
