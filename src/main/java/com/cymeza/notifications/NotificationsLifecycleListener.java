package com.cymeza.notifications;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cymeza.notifications.logs.NotificationTrackingHelper;

/**
 * Mirrors activity visibility into NotificationTrackingHelper. Started and resumed mark the app
 * visible; paused marks it hidden, and so does stopped once no activity is started. A single flag
 * is shared by all activities.
 */
public class NotificationsLifecycleListener extends Application implements Application.ActivityLifecycleCallbacks
{
    // Activities started and not yet stopped. Moving between activities, the old one stops after
    // the new one has started.
    private int mStartedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity)
    {
        mStartedCount++;
        NotificationTrackingHelper.SetActivityVisible(activity.getApplicationContext(), true);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        NotificationTrackingHelper.SetActivityVisible(activity.getApplicationContext(), true);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        NotificationTrackingHelper.SetActivityVisible(activity.getApplicationContext(), false);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if (--mStartedCount == 0)
            NotificationTrackingHelper.SetActivityVisible(activity.getApplicationContext(), false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
