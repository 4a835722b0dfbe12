/*
 * Recognises a support-reply push by four required keys and handles it. On a match, the ticket and
 * type ids go to SupportNativeHelper, and a system notification is posted only when no activity is
 * visible. Returning true on a match, even when no notification is shown, makes the listener
 * service stop trying other handlers.
 */
package com.cymeza.notificationListeners;

import android.content.Context;

import com.cymeza.CustomApplication;
import com.cymeza.SupportNativeHelper;
import com.cymeza.notifications.NotificationSender;
import com.cymeza.notifications.logs.NotificationTrackingHelper;
import com.cymeza.notifications.push.PushNotificationHelper;

import java.util.Map;

public class SupportPushNotificationHandler
{
    private final static String TAG = SupportPushNotificationHandler.class.getSimpleName();

    /**
     * Package-private, so it is called from within this package, as by the listener service. A
     * null map or any missing key returns false with no side effects.
     */
    static boolean tryProcess(Context context, Map<String, String> data)
    {
        // Check if support notification received
        if (data == null || !PushNotificationHelper.ContainsStringKey(data, "ti") ||
                !PushNotificationHelper.ContainsStringKey(data, "message") ||
                !PushNotificationHelper.ContainsStringKey(data, "sound") ||
                !PushNotificationHelper.ContainsStringKey(data, "t"))
        {
            return false;
        }
        else
        {
            String ticketId = data.get("ti");
            String typeId = data.get("t");
            SupportNativeHelper.onAnswerReceived(ticketId, typeId);

            // A system notification is posted only while the app is in the background.
            // OPENED_FROM_SUPPORT becomes the "open_from_key" launch extra.
            if (!CustomApplication.isActivityVisible())
            {
                // Show notification
                boolean enableSound = PushNotificationHelper.soundIsEnabled(data);
                String message = data.get("message");
                // The server id becomes the launch intent's "cli" extra when the notification is
                // tapped.
                int serverId = PushNotificationHelper.getServerId(data);
                NotificationSender.SendNotification(context, message, enableSound, NotificationTrackingHelper.OPENED_FROM_SUPPORT, serverId);
            }

            return true;
        }
    }
}
