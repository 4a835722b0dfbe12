/*
 * Handles a push payload that carries the "sound", "t", "message" and "d" keys, posting either a
 * rich notification or a plain one. The sound flag, message text and server id are read through
 * PushNotificationHelper. When the "rp_json" entry parses into RichNotificationData, those values
 * are copied onto it and it is queued with RichNotificationSender; otherwise the payload is logged
 * for tracking and a plain notification is sent at once.
 */
package com.cymeza.notifications.push;

import android.content.Context;
import android.util.Log;

import com.cymeza.notifications.NotificationSender;
import com.cymeza.notifications.logs.NotificationTrackingHelper;
import com.cymeza.notifications.rich.RichNotificationData;
import com.cymeza.notifications.rich.RichNotificationHelper;
import com.cymeza.notifications.rich.RichNotificationSender;

import java.util.Map;

public class GamePushNotificationHandler {
    private static final String TAG = GamePushNotificationHandler.class.getSimpleName();

    public static boolean tryProcess(Context context, Map<String, String> data) {
        // Stays false when a required key is missing or any step throws; it becomes true only
        // after a send call has returned.
        boolean processed = false;
        if (data != null &&
            PushNotificationHelper.ContainsStringKey(data, "sound") &&
            PushNotificationHelper.ContainsStringKey(data, "t") &&
            PushNotificationHelper.ContainsStringKey(data, "message") &&
            PushNotificationHelper.ContainsStringKey(data, "d")) {

            try {
                boolean enableSound = PushNotificationHelper.soundIsEnabled(data);
                String message = data.get("message");
                int serverId = PushNotificationHelper.getServerId(data);
                RichNotificationData richData = RichNotificationHelper.TryParse(data);
                if (richData == null) {
                    NotificationTrackingHelper.LogPushNotification(context, data);
                    NotificationSender.SendNotification(context, message, enableSound, serverId);
                }
                else {
                    richData.Message = message;
                    richData.EnableSound = enableSound;
                    // The raw map travels with the rich data so the sender can log it for tracking
                    // after posting, matching the log call the plain path makes before sending.
                    richData.RawData = data;
                    richData.ServerId = serverId;
                    RichNotificationSender.Send(context, richData);
                }
                processed = true;
            }
            catch (Exception e) {
                Log.e(TAG, e.getStackTrace().toString());
            }
        }

        return processed;
    }
}
