/*
 * Checks the analytics wrappers by reading what they write to the Robolectric log. Google
 * Analytics hits are logged under one tag with a "Hit " prefix. Firebase events are logged under
 * another tag as JSON after the event name, and using Firebase before Init logs a notice instead.
 * Calls made before initialization are expected to produce no hits or events. A third test swaps
 * in its own default uncaught-exception handler to catch crashes raised on other threads, then
 * restores the old one. It checks the synchronous crash triggers by the exceptions they throw.
 */
package com.cymeza.googleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cymeza.Game;
import com.cymeza.crashAnalytics.CrashTests;
import com.cymeza.firebase.FirebaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Collects the messages under a tag that start with prefix, with the prefix cut off; an empty
     * prefix keeps every message for the tag.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix))
                messages.add(item.msg.substring(prefix.length()));
        }
        return messages;
    }

    /**
     * Returns the newest hit. It throws if no hit has been logged, so callers must have made one
     * first.
     */
    private static String lastHit() {
        List<String> hits = logs("GoogleAnalytics", "Hit ");
        return hits.get(hits.size() - 1);
    }

    /**
     * Parses the newest event of that name as JSON. The JSON is the text after "Event ", the name
     * and a space.
     */
    private static JSONObject lastEvent(String name) throws Exception {
        List<String> events = logs("FirebaseAnalytics", "Event " + name + " ");
        return new JSONObject(events.get(events.size() - 1));
    }

    /** The tracker is set up once per process, so its course is one test. */
    @Test
    public void googleAnalyticsHits() {
        Game.start();
        GoogleAnalyticsHelper.LogEvent("shop", "buy", "", 5);
        // Before Init, LogEvent sends no hit.
        assertTrue(logs("GoogleAnalytics", "Hit ").isEmpty());

        GoogleAnalyticsHelper.Init("UA-1", 30, false, 50f, true, "app.id", "Game", "1.0");
        GoogleAnalyticsHelper.LogEvent("shop", "buy", "", 5);
        String event = lastHit();
        for (String param : new String[]{"&t=event", "&ec=shop", "&ea=buy", "&ev=5", "&tid=UA-1", "&an=Game"})
            assertTrue(event, event.contains(param));
        // An empty label is left out of the hit rather than sent as an empty parameter.
        assertFalse(event.contains("&el="));

        GoogleAnalyticsHelper.LogScreen("Map");
        assertTrue(lastHit().contains("&t=screenview"));
        assertTrue(lastHit().contains("&cd=Map"));

        GoogleAnalyticsHelper.ReportCampaign("src", "camp", "med", "term", null);
        String campaign = lastHit();
        // The null last argument still yields a cc parameter, which is expected to begin with a
        // comma.
        for (String param : new String[]{"&t=data", "&cs=src", "&cn=camp", "&cm=med", "&ck=term", "&cc=,"})
            assertTrue(campaign, campaign.contains(param));
    }

    @Test
    public void firebaseEvents() throws Exception {
        Game.start();
        FirebaseHelper.LevelUp(3);
        assertTrue(logs("FirebaseAnalytics", "").isEmpty());
        // A call before Init logs exactly one not-initialized notice and no event.
        assertEquals(1, logs("FirebaseHelper", "Firebase isn't inited").size());

        FirebaseHelper.Init();
        FirebaseHelper.LogEventFirebase("shop", "buy", "gold", 5);
        JSONObject buy = lastEvent("buy");
        assertEquals("shop", buy.getString("category"));
        assertEquals("buy", buy.getString("action"));
        assertEquals("gold", buy.getString("label"));
        assertEquals(5, buy.getLong("value"));

        FirebaseHelper.LevelUp(12);
        // The level, group id and quest value arrive in their events as strings, not numbers.
        assertEquals("12", lastEvent("level_up").get("level"));
        FirebaseHelper.TrackJoinGroup(42L);
        assertEquals("42", lastEvent("join_group").get("group_id"));
        FirebaseHelper.TrackQuestState("quest_done", "quest_id", 7);
        assertEquals("7", lastEvent("quest_done").get("quest_id"));
        FirebaseHelper.TrackTutorialComplete();
        // An event without parameters logs an empty JSON object.
        assertEquals(0, lastEvent("tutorial_complete").length());
        FirebaseHelper.ReportVirtualCurrency("shop", "gold", 2.5, 9L);
        JSONObject spend = lastEvent("spend_virtual_currency");
        assertEquals("shop", spend.getString("item_name"));
        assertEquals("gold", spend.getString("virtual_currency_name"));
        assertEquals(2.5, spend.getDouble("value"), 0);
        assertEquals(9, spend.getLong("item_id"));
        FirebaseHelper.ReportCampaignFirebase("src", "camp", "med", "term", "cont");
        JSONObject campaign = lastEvent("notification_campaign");
        for (String key : new String[]{"source", "campaign", "medium", "term", "content"})
            assertTrue(campaign.has(key));
        FirebaseHelper.LogScreenFirebase("Map");
        FirebaseHelper.SetUserIdFirebase("player-1");
        // Screen names and user ids are logged as plain lines rather than JSON events, so they are
        // counted by prefix.
        assertEquals(1, logs("FirebaseAnalytics", "Screen Map").size());
        assertEquals(1, logs("FirebaseAnalytics", "User id player-1").size());
    }

    @Test
    public void crashTriggersRaiseTheirErrors() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on other threads reach the default handler, so it is replaced with one that
        // queues them; the queue holds at most four.
        final BlockingQueue<Throwable> uncaught = new ArrayBlockingQueue<>(4);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                uncaught.add(e);
            }
        });
        try {
            CrashTests.MakeJavaCrash();
            // Each poll waits up to ten seconds for the crash thrown on another thread to arrive.
            assertSame(NullPointerException.class, uncaught.poll(10, TimeUnit.SECONDS).getClass());
            CrashTests.AsyncTask();
            // The AsyncTask crash arrives wrapped, so the intentional message is on its cause.
            assertEquals("Intentional crash from AsyncTask", uncaught.poll(10, TimeUnit.SECONDS).getCause().getMessage());
        } finally {
            // The earlier handler is put back even when an assertion fails, so later tests in the
            // process keep it.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        assertThrows(ArrayIndexOutOfBoundsException.class, () -> CrashTests.IndexOutOfBounds());
        assertThrows(StackOverflowError.class, () -> CrashTests.StackOverflow());
        assertEquals("Test Runtime Exception", assertThrows(RuntimeException.class, () -> CrashTests.RuntimeException()).getMessage());
        // FivaChainExc is expected to throw a chain of five throwables, counted by following
        // getCause until it reaches null.
        Throwable chained = assertThrows(RuntimeException.class, () -> CrashTests.FivaChainExc());
        int depth = 0;
        for (; chained != null; chained = chained.getCause())
            depth++;
        assertEquals(5, depth);
    }
}
