/*
 * Exercises local and push notifications end to end under Robolectric. Pushes are delivered as
 * intents to the listener service, and local notifications fire through the shadow alarm manager.
 * Results are read from the shadow notification manager, from the tracking log that
 * NotificationTrackingHelper returns as a JSON array, and from the callbacks recorded by Game.
 * Each test starts with the game launched and sent to the background, because a push that arrives
 * while the game is visible is only logged. Rich notifications are built on a sender thread, so
 * tests wait for its stop lines in the log. The image tests serve PNGs from a local HTTP server to
 * check downloading, retrying and the picture cache.
 */
package com.cymeza.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cymeza.CustomCymezaActivity;
import com.cymeza.Game;
import com.cymeza.SupportNativeHelper;
import com.cymeza.notificationListeners.NotificationListenerService;
import com.cymeza.notifications.local.LocalNotificationsApi;
import com.cymeza.notifications.logs.NotificationData;
import com.cymeza.notifications.logs.NotificationTrackingHelper;
import com.cymeza.notifications.push.InstanceIdListener;
import com.cymeza.notifications.push.PushNotificationHelper;
import com.cymeza.notifications.push.PushNotificationsApi;
import com.cymeza.notifications.rich.RichNotificationHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Key and value pairs for a game push. Pairs passed after these to push override the same
     * keys, because putExtra replaces an extra of the same name.
     */
    private static final String[] GAME_PUSH = {"sound", "1", "t", "4", "message", "Your army is ready", "d", "2026-12-17"};

    private Application context;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The game has run and gone to the background, where notifications are shown.
        Game.launch(new Intent(Intent.ACTION_MAIN)).pause().stop();
    }

    /** Delivers one push message with the given key, value pairs. */
    private static void push(String[]... pairs) {
        // Each array must have an even length. Arrays are applied in order, so a later array wins
        // on a repeated key.
        Intent message = new Intent();
        for (String[] part : pairs) {
            for (int i = 0; i < part.length; i += 2)
                message.putExtra(part[i], part[i + 1]);
        }
        // The message is handed to the service as its start intent, which is how a received push
        // reaches it.
        Robolectric.buildService(NotificationListenerService.class, message).create().startCommand(0, 1);
    }

    /**
     * Lets callers pass extra pairs to push next to GAME_PUSH, which the varargs parameter needs
     * as arrays.
     */
    private static String[] pairs(String... pairs) {
        return pairs;
    }

    /** Waits until the rich sender has gone through count messages. */
    private static void awaitRichSent(int count) throws InterruptedException {
        // Polls every 50 ms for up to 200 rounds, about ten seconds, because the sender works off
        // the test thread. The count is cumulative over the test, so callers pass the running
        // total.
        for (int i = 0; i < 200 && stops() < count; i++)
            Thread.sleep(50);
        assertEquals(count, stops());
    }

    private static int stops() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RichNotificationSender"))
            count += item.msg.equals("Stop rich notifications thread") ? 1 : 0;
        return count;
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static JSONArray log() throws Exception {
        String all = NotificationTrackingHelper.GetAllNotification();
        // GetAllNotification gives null when nothing is logged, and that is read here as an empty
        // log.
        return all == null ? new JSONArray() : new JSONArray(all);
    }

    private static JSONObject logged(String key, String value) throws Exception {
        JSONArray all = log();
        for (int i = 0; i < all.length(); i++) {
            // Each array element is itself a JSON string, so it is parsed a second time.
            JSONObject entry = new JSONObject(all.getString(i));
            if (value.equals(entry.optString(key)))
                return entry;
        }
        // Null when no entry's key holds that value.
        return null;
    }

    private static String localJson(int id) {
        // The i field is the id that Cancel takes. The test expects ti back as the logged TypeId
        // and cli back as the cli extra of the open intent.
        return "{\"i\":" + id + ",\"s\":1,\"t\":\"T\",\"m\":\"Come back\",\"ds\":60,\"ti\":2,\"cli\":5}";
    }

    @Test
    public void localNotificationFiresIsLoggedAndOpensTheGame() throws Exception {
        LocalNotificationsApi.Schedule(localJson(7));
        // Sending the next alarm's pending intent makes the notification fire now; idling then
        // runs what it posted to the main looper.
        alarms.getNextScheduledAlarm().operation.send();
        Game.idle();

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Come back", text(notification));
        // The expected title is the app's notification_title string resource, looked up by name.
        int title = context.getResources().getIdentifier("notification_title", "string", context.getPackageName());
        assertEquals(context.getString(title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        JSONObject entry = new JSONObject(log().getString(0));
        assertTrue(entry.getBoolean("IsLocal"));
        assertEquals(2, entry.getInt("TypeId"));

        // A later push with another server id leaves this notification's own.
        push(GAME_PUSH, pairs("cli", "9"));
        // The content intent was saved when the notification was built, so its cli is still 5
        // after the push that carried 9.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(5, open.getIntExtra("cli", -1));
        Game.launch(open);
        // Launching the game with that intent records the open reason as a notification.
        assertEquals(NotificationTrackingHelper.OpenFromNotification, NotificationTrackingHelper.GetOpenReason());
    }

    @Test
    public void cancelAndBadJsonLeaveNoAlarm() {
        LocalNotificationsApi.Schedule(localJson(7));
        LocalNotificationsApi.Cancel(7);
        // Cancel with the same id removes the alarm scheduled for it.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        LocalNotificationsApi.Schedule("{\"i\":8,");
        // Truncated JSON schedules nothing.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        LocalNotificationsApi.ScheduleMultiple("[" + localJson(1) + ",{\"i\":2}," + localJson(3) + "]");
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void gamePushIsPostedAndLoggedWithItsCampaign() throws Exception {
        // While the game is visible a push is only logged, as seen in the game. The player has just
        // moved to another activity: the first stops only after the second shows.
        ActivityController<CustomCymezaActivity> first = Game.launch(new Intent(Intent.ACTION_MAIN)).pause();
        // The second launch becomes visible before the first is stopped, so the game counts as
        // visible the whole time.
        ActivityController<CustomCymezaActivity> visible = Game.launch(new Intent(Intent.ACTION_MAIN));
        first.stop();
        push(GAME_PUSH, pairs("d", "2026-12-16"));
        assertTrue(posted().isEmpty());
        // The in-game push is still logged, with the action InGame.
        assertEquals(NotificationData.InGame, logged("SendingDate", "2026-12-16").getInt("Action"));
        // Clearing the log lets getString(0) below read the background push's entry.
        NotificationTrackingHelper.RemoveLogs();

        visible.pause().stop();
        // The keys c, re, cr, ab and gi are expected back in the log as CampaignId, RevisionId,
        // RunId, GroupLabel and GroupId.
        push(GAME_PUSH, pairs("c", "camp", "re", "rev", "cr", "run", "ab", "B", "gi", "g1"));

        assertEquals(1, posted().size());
        assertEquals("Your army is ready", text(posted().get(0)));
        JSONObject entry = new JSONObject(log().getString(0));
        assertFalse(entry.getBoolean("IsLocal"));
        // TypeId comes from the push's t value, 4 in GAME_PUSH.
        assertEquals(4, entry.getInt("TypeId"));
        assertEquals("camp", entry.getString("CampaignId"));
        assertEquals("rev", entry.getString("RevisionId"));
        assertEquals("run", entry.getString("RunId"));
        assertEquals("B", entry.getString("GroupLabel"));
        assertEquals("g1", entry.getString("GroupId"));
    }

    @Test
    public void richPushButtonsCarryTheirDeeplinksToTheLog() throws Exception {
        push(GAME_PUSH, pairs("rp_json", "{\"b\":[{\"n\":\"Play\",\"dl\":\"cymeza://play?f=12\"},{\"n\":\"Shop\",\"dl\":\"cymeza://shop\"}]}"));
        // Each push is waited for before the next, so the two rich notifications get ids 1 and 2
        // in order.
        awaitRichSent(1);
        // A newer rich push leaves the first one's own click and button deeplinks.
        push(GAME_PUSH, pairs("rp_json", "{\"d\":\"cymeza://news\",\"b\":[{\"n\":\"Read\",\"dl\":\"cymeza://read\"}]}"));
        awaitRichSent(2);

        // Ids start at 1, so this is the first rich push, checked after the second one has been
        // sent.
        Notification notification = shadowOf(notifications).getNotification(1);
        // This push has buttons but no picture and is expected to use the big text style.
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(2, notification.actions.length);
        Intent play = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("cymeza://play?f=12", play.getStringExtra("deeplink_notification_key"));
        assertEquals("cymeza://shop", shadowOf(notification.actions[1].actionIntent).getSavedIntent().getStringExtra("deeplink_notification_key"));
        // The first push has no d key, so tapping its body carries no deeplink, even after a later
        // push that had one.
        assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("deeplink_notification_key"));

        // The player taps Play.
        Game.launch(play);
        // The entry is found by the f parameter of the Play deeplink, which is stored as
        // TargetForm, and its Source records a button.
        JSONObject entry = logged("TargetForm", "12");
        assertEquals(NotificationData.DeeplinkSourceButton, entry.getInt("Source"));
    }

    @Test
    public void supportPushAnswersTheGameAndNotifiesOnlyInTheBackground() throws Exception {
        // Support answers are sent to the object named here.
        SupportNativeHelper.Init("Support");
        ActivityController<CustomCymezaActivity> visible = Game.launch(new Intent(Intent.ACTION_MAIN));
        String[] answer = {"ti", "ticket-1", "t", "answer-2", "message", "We replied", "sound", "1"};
        push(answer);
        // While the game is visible, the answer reaches the game as JSON with ti as ticket and t
        // as type, and nothing is posted.
        JSONObject received = new JSONObject(Game.last("Support", "OnAnswerReceived"));
        assertEquals("ticket-1", received.getString("ticket"));
        assertEquals("answer-2", received.getString("type"));
        assertTrue(posted().isEmpty());

        visible.pause().stop();
        push(answer);
        assertEquals(1, posted().size());
        // In the background the answer is posted, and its open intent carries open_from_key 2.
        assertEquals(2, shadowOf(posted().get(0).contentIntent).getSavedIntent().getIntExtra("open_from_key", 0));
    }

    @Test
    public void unknownPushNeedsAMessageAndTurnedOffNotificationsPostNothing() {
        push(pairs("message", "Hello"));
        // A push of no known kind is posted only when it has a message, so the second push adds
        // nothing.
        assertEquals(1, posted().size());
        push(pairs("title", "no message"));
        assertEquals(1, posted().size());

        // Once notifications are turned off in the preferences, even a push with a message posts
        // nothing.
        NotificationSender.WriteNotificationPreferences(context, false);
        push(pairs("message", "Hello again"));
        assertEquals(1, posted().size());
    }

    @Test
    public void dismissingClearsAllAndIdsRestartAtOne() throws Exception {
        push(pairs("message", "one"));
        push(pairs("message", "two"));
        // Ids count up from 1 for each posted notification.
        assertEquals("two", text(shadowOf(notifications).getNotification(2)));

        // Dismissing one notification through its delete intent clears all of them, and the next
        // id starts again at 1.
        posted().get(0).deleteIntent.send();
        Game.idle();
        assertTrue(posted().isEmpty());

        push(pairs("message", "three"));
        assertEquals("three", text(shadowOf(notifications).getNotification(1)));
    }

    @Test
    public void pushTokenIsSentStoredAndRefreshed() {
        // A token stored earlier is sent to the game as soon as Initialize runs.
        PushNotificationHelper.setRegistrationId(context, "stored-token");
        PushNotificationsApi.Initialize("sender", "Push");
        assertEquals("stored-token", Game.last("Push", "OnTokenReceivedCallback"));

        // A token kept by another app version counts as none; registering needs the permission.
        context.getSharedPreferences("PushNotificationsApi", Context.MODE_PRIVATE).edit().putInt("appVersion", 99).commit();
        PushNotificationsApi.Initialize("sender", "Push");
        // Without the receive permission nothing is registered, so the callback count stays at
        // one.
        assertEquals(1, Game.received("Push", "OnTokenReceivedCallback").size());
        shadowOf(context).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        PushNotificationsApi.Initialize("sender", "Push");
        // After registering, the Firebase token is both sent to the game and stored.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Game.last("Push", "OnTokenReceivedCallback"));
        assertEquals(token, PushNotificationHelper.getRegistrationId(context));

        PushNotificationHelper.setRegistrationId(context, "old-token");
        // A token refresh replaces the stored value with the current Firebase token.
        Robolectric.buildService(InstanceIdListener.class).create().startCommand(0, 1);
        assertEquals(token, PushNotificationHelper.getRegistrationId(context));
    }

    @Test
    public void notificationLogForTheGame() throws Exception {
        PushNotificationsApi.Initialize("sender", "Push");
        push(GAME_PUSH, pairs("d", "2026-12-16"));
        // Advancing the main looper two seconds runs anything the first push delayed before the
        // second push arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        push(GAME_PUSH);
        // After Initialize, each push sends the loaded messages to the game.
        assertEquals(2, Game.received("Push", "OnMessagesLoadedCallback").size());

        assertEquals(2, log().length());
        // The last date is the SendingDate of the newest push.
        assertEquals("2026-12-17", NotificationTrackingHelper.GetLastNotificationDate());
        // Only the newest entry is expected to change. It gets the InGame action, is marked failed
        // and has no Source, while the older entry keeps NotEffective.
        NotificationTrackingHelper.ChangeLastActionId(NotificationData.InGame);
        JSONObject newest = logged("SendingDate", "2026-12-17");
        assertEquals(NotificationData.InGame, newest.getInt("Action"));
        assertTrue(newest.getBoolean("IsFailed"));
        assertFalse(newest.has("Source"));
        assertEquals(NotificationData.NotEffective, logged("SendingDate", "2026-12-16").getInt("Action"));

        NotificationTrackingHelper.RemoveLogs();
        // After RemoveLogs the log reads as null rather than an empty array.
        assertNull(NotificationTrackingHelper.GetAllNotification());
    }

    /** Serves picture /N.png N pixels wide, the icon 8, and counts the requests by path in hits. */
    private static HttpServer pictures(final Map<String, Integer> hits) throws IOException {
        // Port 0 lets the system pick a free port, which tests read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The first request for /9.png fails.
                if (hits.merge(path, 1, Integer::sum) == 1 && path.equals("/9.png")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Only the first character after the slash is read, so /12.png would also give
                // width 1.
                int width = path.equals("/icon.png") ? 8 : Integer.parseInt(path.substring(1, 2));
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // A one-pixel-high PNG of that width lets tests tell pictures apart by width.
                ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", png);
                // The size is known before sending, so the body goes out with a fixed content
                // length.
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    png.writeTo(out);
                }
            }
        });
        server.start();
        return server;
    }

    @Test
    public void imageCacheRetriesAFailedFirstDownload() throws Exception {
        Map<String, Integer> hits = new ConcurrentHashMap<>();
        HttpServer server = pictures(hits);
        try {
            // Caching is turned on with five picture slots.
            RichNotificationHelper.RichNotificationCaching(true, 5);
            // As on a device, a missing or empty file decodes to no picture.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            String rich = "{\"iu\":{\"u\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/9.png\"}}";
            push(GAME_PUSH, pairs("rp_json", rich));
            awaitRichSent(1);
            push(GAME_PUSH, pairs("rp_json", rich));
            awaitRichSent(2);

            // The first request got a 404 and nothing was cached, so the second push downloaded
            // again.
            assertEquals(Integer.valueOf(2), hits.get("/9.png"));
            Bitmap shown = shadowOf(notifications).getNotification(2).extras.getParcelable(Notification.EXTRA_PICTURE);
            // The second notification shows the 9-pixel-wide picture from the retry.
            assertEquals(9, shown.getWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void imageCacheKeepsADownloadedPictureAndReusesIt() throws Exception {
        Map<String, Integer> hits = new ConcurrentHashMap<>();
        HttpServer server = pictures(hits);
        try {
            RichNotificationHelper.RichNotificationCaching(true, 5);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // %d is filled with the picture number, so each number has its own URL while the icon
            // URL stays the same.
            String rich = "{\"r\":\"" + base + "/icon.png\",\"iu\":{\"u\":\"" + base + "/%d.png\"}}";
            push(GAME_PUSH, pairs("rp_json", String.format(rich, 1)));
            awaitRichSent(1);
            push(GAME_PUSH, pairs("rp_json", String.format(rich, 1)));
            awaitRichSent(2);

            // The second push reused the cached picture, so /1.png was fetched once.
            assertEquals(Integer.valueOf(1), hits.get("/1.png"));
            // The icon is always downloaded afresh.
            assertEquals(Integer.valueOf(2), hits.get("/icon.png"));
            // The downloaded picture is kept as a file in the app's files directory.
            assertTrue(new File(context.getFilesDir(), "RichNotificationImage_1").exists());
            assertEquals(2, posted().size());
            for (Notification notification : posted())
                assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));

            // Pictures 2 to 6 fill the other four slots, then take the oldest, the first's.
            for (int n = 2; n <= 6; n++) {
                // awaitRichSent takes the running total, n + 1, because two messages came before
                // the loop.
                push(GAME_PUSH, pairs("rp_json", String.format(rich, n)));
                awaitRichSent(n + 1);
            }
            push(GAME_PUSH, pairs("rp_json", String.format(rich, 1)));
            awaitRichSent(8);
            // Picture 1 had been evicted, so showing it again meant a second download.
            assertEquals(Integer.valueOf(2), hits.get("/1.png"));
            Bitmap shown = shadowOf(notifications).getNotification(8).extras.getParcelable(Notification.EXTRA_PICTURE);
            // A width of 1 confirms that the re-downloaded picture 1 is the one shown.
            assertEquals(1, shown.getWidth());
        } finally {
            server.stop(0);
        }
    }
}
