/*
 * Handles broadcasts from two sources. Scheduled alarms from LocalNotificationsApi carry type 1
 * and post a notification. Delete intents from NotificationSender carry type 2 and clear all
 * notifications. Intents with no type or any other type do nothing.
 */
package com.cymeza.notifications.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cymeza.notifications.NotificationSender;
import com.cymeza.notifications.logs.NotificationTrackingHelper;

public class LocalNotifier extends BroadcastReceiver
{
    private final static String TAG = "Notification";
    public static final int NotificationShowType = 1;
    public static final int ClearMessagesType = 2;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Init log
        Log.d(TAG, "Received intent. Start process ...");

        Bundle extras = intent.getExtras();

        // Check type key
        if (!extras.containsKey("type_key"))
        {
            Log.d(TAG, "Type not found. Stop process.");
            return;
        }

        // Check command type
        int type = extras.getInt("type_key");

        switch (type)
        {
            case NotificationShowType:

                // Send notification if a message is present
                String message = extras.getString("message_key");

                // An alarm without a message is dropped; when absent, sound defaults to on and the
                // server id to -1.
                if (message != null)
                {
                    boolean enableSound = extras.getBoolean("sound_key", true);
                    int serverId = extras.getInt("cli", -1);
                    // The tracking helper receives all the extras, and then the notification is
                    // posted with the default open-from key.
                    NotificationTrackingHelper.LogLocalNotification(context, extras);
                    NotificationSender.SendNotification(context, message, enableSound, serverId);
                }

                break;

            case ClearMessagesType:

                // Clear messages
                NotificationSender.ClearMessages(context);

                break;
        }
    }
}
