/*
 * Sends a plain notification for any payload that has a "message" entry, using the sound flag and
 * server id read by PushNotificationHelper; it neither parses rich data nor logs tracking, and
 * reports no result.
 */
package com.cymeza.notifications.push;

import android.content.Context;

import com.cymeza.notifications.NotificationSender;

import java.util.Map;

public class UnknownPushNotificationHandler {
    public static void tryProcess(Context context, Map<String, String> data) {
        if (data != null && PushNotificationHelper.ContainsStringKey(data, "message")) {
            boolean enableSound = PushNotificationHelper.soundIsEnabled(data);
            String message = data.get("message");
            int serverId = PushNotificationHelper.getServerId(data);
            NotificationSender.SendNotification(context, message, enableSound, serverId);
        }
    }
}
