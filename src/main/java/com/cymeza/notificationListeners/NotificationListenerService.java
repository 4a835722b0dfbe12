/*
 * Receives Firebase data messages and hands each one to the first handler that accepts it, trying
 * support replies first, then game messages, and passing anything else to the unknown handler.
 * Each tryProcess returns true when it recognised the payload, which stops the chain.
 */
package com.cymeza.notificationListeners;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cymeza.notifications.push.GamePushNotificationHandler;
import com.cymeza.notifications.push.UnknownPushNotificationHandler;

import java.util.Map;

public class NotificationListenerService extends FirebaseMessagingService
{
    public static final String TAG = NotificationListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.i(TAG, "Received push notification.");

        // Retrieve message data
        Map<String, String> data = remoteMessage.getData();

        // Send notification with support message
        if (SupportPushNotificationHandler.tryProcess(this, data))
        {
            Log.i(TAG, "Processed as SUPPORT push notification.");
        }
        // Send notification with game message
        else if (GamePushNotificationHandler.tryProcess(this, data))
        {
            Log.i(TAG, "Processed as GAME push notification.");
        }
        // Process unrecognized message
        else
        {
            // The unknown handler's result is ignored, so this branch always logs the message as
            // processed.
            UnknownPushNotificationHandler.tryProcess(this, data);
            Log.i(TAG, "Processed as UNKNOWN push notification.");
        }
    }

    @Override
    public void onDeletedMessages()
    {
        // Only logs; nothing is re-requested or shown for the dropped messages.
        Log.w(TAG, "GCM server deletes pending messages because of limit");
    }
}
