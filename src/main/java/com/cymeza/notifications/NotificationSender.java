/*
 * Posts the app's system notifications and keeps their state in the package-named
 * SharedPreferences file: an on/off flag and a counter of the last notification id.
 * SendNotification checks the flag, takes the next id from the counter, builds the notification
 * with launch and delete intents, makes sure the default channel exists and posts it. Tapping
 * opens the app's launch activity with the open-from key and server id as extras. Dismissing
 * broadcasts to LocalNotifier, which calls ClearMessages to cancel all notifications and reset the
 * counter.
 */
package com.cymeza.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.cymeza.notifications.local.LocalNotifier;

public final class NotificationSender
{
    private static final String TAG = "NotificationSender";

    /**
     * Preference key for the id counter; ClearMessages removes it, so numbering restarts at 1.
     */
    private static final String LAST_NOTIFICATION_ID = "lastNotificationId";
    private static final String DEFAULT_CHANNEL_NAME = "General";

    public static final String DEFAULT_CHANNEL_ID = "com_cymeza_default_notification_channel";

    /**
     * Open-from key used by the overload that takes none.
     */
    private static final int OPEN_ID = 1;
    /**
     * Fixed request code, so every notification shares one delete PendingIntent.
     */
    private static final int DELETE_ID = 2;

    /**
     * Preference key of the on/off flag; when it is absent, notifications count as enabled.
     */
    public static final String SHOW_NOTIFICATION_KEY = "show_notification_tag";

    public static void SendNotification(Context context, String message, boolean enableSound, int openFromKey, int serverId)
    {
        // Init log
        Log.d(TAG, "Notification starting ...");

        // Check notification enable
        if (!IsNotificationEnable(context))
        {
            // When disabled, nothing is posted and the id counter is not advanced.
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        int id = GetNotificationId(context);

        Notification notification = BuildNotification(context, id, message, enableSound, openFromKey, serverId);

        // On Android 8 and later the channel must exist before notify, or the notification is not
        // shown. Creating it again with the same id does not add a second channel.
        CreateDefaultNotificationChannel(notificationManager);

        notificationManager.notify(id, notification);

        // Log result
        Log.d(TAG, "Notification ... OK");
    }

    public static void SendNotification(Context context, String message, boolean enableSound, int serverId)
    {
        SendNotification(context, message, enableSound, OPEN_ID, serverId);
    }

    private static Notification BuildNotification(Context context, int id, String message, boolean enableSound, int openFromKey, int serverId)
    {
        Resources resources = context.getResources();
        // Icons and the title are looked up by resource name at runtime; a missing name yields id
        // 0.
        int smallIconId = resources.getIdentifier("ic_notifications_small", "drawable", context.getPackageName());
        int iconId = resources.getIdentifier("ic_notifications", "drawable", context.getPackageName());
        int idTitle = resources.getIdentifier("notification_title", "string", context.getPackageName());

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification on tap, and the big-text style shows the full
        // message when expanded.
        builder.setContentIntent(getContentIntent(context, id, openFromKey, serverId))
                .setDeleteIntent(getDeleteIntent(context))
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setSmallIcon(smallIconId)
                .setContentTitle(context.getString(idTitle))
                .setContentText(message)
                .setTicker(message)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message))
                .setChannelId(DEFAULT_CHANNEL_ID);

        if (enableSound)
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        return builder.build();
    }

    public static void ClearMessages(Context context)
    {
        // Init log
        Log.d(TAG, "Start clear messages ...");

        // Clear all current notification
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only those posted by this class.
        notificationManager.cancelAll();

        // Clear id from preference
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(LAST_NOTIFICATION_ID);

        // commit writes synchronously and reports success, which is only logged here.
        if (editor.commit())
        {
            Log.d(TAG, "Trying to commit in preference... OK");
        }
        else
        {
            Log.d(TAG, "Commit in preference failed.");
        }
    }

    private static boolean IsNotificationEnable(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // Defaults to true, so notifications stay on until WriteNotificationPreferences stores
        // false.
        return sharedPreferences.getBoolean(SHOW_NOTIFICATION_KEY, true);
    }

    public static void WriteNotificationPreferences(Context context, boolean isEnable)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_NOTIFICATION_KEY, isEnable);
        // apply saves asynchronously, and the new value is visible to the next read at once.
        editor.apply();
    }

    private static PendingIntent getContentIntent(Context context, int id, int openFromKey, int serverId)
    {
        PackageManager pm = context.getPackageManager();
        // The extras tell the launched activity where it was opened from and which server id came
        // with it.
        Intent notificationIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.putExtra("open_from_key", openFromKey);
        notificationIntent.putExtra("cli", serverId);

        // The notification id is the request code, so FLAG_UPDATE_CURRENT replaces only the extras
        // of an earlier notification with the same id, and each tap opens with its own.
        return PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getDeleteIntent(Context context)
    {
        Intent deleteIntent = new Intent(context, LocalNotifier.class);
        deleteIntent.putExtra("type_key", LocalNotifier.ClearMessagesType);

        // FLAG_UPDATE_CURRENT on the fixed request code keeps a single PendingIntent whose only
        // extra asks LocalNotifier to clear messages.
        return PendingIntent.getBroadcast(context, DELETE_ID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reads the last id (0 when unset), stores it plus one and returns the new value. For example,
     * a stored 4 stores and returns 5, and the first call after a clear returns 1. The result
     * serves both as the notification id and as the content intent's request code.
     */
    public static int GetNotificationId(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int lastId = sharedPreferences.getInt(LAST_NOTIFICATION_ID, 0);

        Log.d(TAG, "Get last notification id from preference. Id = " + lastId);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_NOTIFICATION_ID, ++lastId);

        if (editor.commit())
        {
            Log.d(TAG, "Trying to commit in preference... OK");
        }
        else
        {
            Log.d(TAG, "Commit in preference failed.");
        }

        return lastId;
    }

    public static void CreateDefaultNotificationChannel(NotificationManager notificationManager)
    {
        // Channels exist only from API 26; on older versions nothing is created and the builder's
        // channel id goes unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
