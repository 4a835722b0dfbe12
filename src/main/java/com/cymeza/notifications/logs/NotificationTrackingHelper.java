/*
 * Keeps a log of received notifications as a string set of NotificationData JSON in the app's
 * SharedPreferences, and records why the app was opened. Local and push notifications are appended
 * with the receive time and an action of InGame or NotEffective, chosen by the visibility flag
 * that SetActivityVisible sets. ChangeLastActionId and CheckDeeplinkOpen find the newest entry by
 * ReceivingDate and swap it for an updated copy. OnOpenFromIntent must come before SetLaunchReason
 * for intent extras to count; otherwise the reason is OpenFromTray. The public readers use
 * UnityPlayer.currentActivity as their context.
 */
package com.cymeza.notifications.logs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.cymeza.notifications.NotificationSender;
import com.cymeza.notifications.push.PushNotificationHelper;
import com.cymeza.notifications.push.PushNotificationsApi;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTrackingHelper
{
	/**
	 * Values read from intent extras under OPEN_FROM_KEY; SetLaunchReason maps them to the
	 * OpenFrom* reasons below that GetOpenReason reports.
	 */
	public static final int OPENED_FROM_NOTIFICATION = 1;
	public static final int OPENED_FROM_SUPPORT = 2;
	public static final int OPENED_UNPARSED = -1;

	public static final String OPEN_FROM_KEY = "open_from_key";

	public static final int OpenFromTray = 0;
	public static final int OpenFromIcon = 1;
	public static final int OpenFromNotification = 2;
	public static final int OpenFromSupport = 3;

	private static final String Tag = "TrackingHelper";

	/**
	 * Set through SetActivityVisible. It chooses InGame over NotEffective for new entries and
	 * suppresses OnNotificationsLoaded while visible.
	 */
	private static boolean isActivityVisible = false;

	private static int mOpenReason = OpenFromTray;

	/**
	 * One-shot flag: OnOpenFromIntent sets it, and SetLaunchReason reads it and clears it.
	 */
	private static boolean mIsOpenFromIntent = false;

	public static int GetOpenReason()
	{
		return mOpenReason;
	}

	/**
	 * Each array element is the stored JSON string, not a nested object. Returns null when nothing
	 * is logged.
	 */
	public static String GetAllNotification()
	{
		String result = null;

		Set<String> notificationSet = readNotificationsLogs(UnityPlayer.currentActivity);

		if (notificationSet.size() != 0)
		{
			JSONArray array = new JSONArray();

			for (String notification : notificationSet)
			{
				try
				{
					array.put(notification);
				}
				catch (Exception ex)
				{
					Log.e(Tag, ex.getMessage());
				}
			}

			Log.v(Tag, "Returned " + array.length() + " notifications");

			if (array.length() != 0)
				result = array.toString();
		}

		return result;
	}

	/**
	 * Replaces the newest entry with a copy that has Action set to newAction and IsFailed set to
	 * true. The old string is removed first because the set holds immutable strings.
	 */
	public static void ChangeLastActionId(int newAction)
	{
		Set<String> notificationSet = readNotificationsLogs(UnityPlayer.currentActivity);

		if (notificationSet.size() == 0)
			return;

		String lastNotification = getLastNotification(notificationSet);
		try
		{
			JSONObject json = new JSONObject(lastNotification);
			NotificationData updatedNotification = NotificationData.FromJson(json, newAction, true);

			if (updatedNotification != null)
			{
				notificationSet.remove(lastNotification);
				notificationSet.add(updatedNotification.ToJson());
				updateNotificationsLogs(notificationSet, UnityPlayer.currentActivity);
			}
		}
		catch (JSONException ex)
		{
			Log.e(Tag, ex.getMessage());
		}
	}

	/**
	 * Writing a null set removes the "notification_set" key from the preferences.
	 */
	public static void RemoveLogs()
	{
		updateNotificationsLogs(null, UnityPlayer.currentActivity);
		Log.i(Tag, "Notifications removed");
	}

	/**
	 * Returns the SendingDate of the newest entry. Local entries are saved without one, so the
	 * result can be null.
	 */
	public static String GetLastNotificationDate()
	{
		String result = null;

		Set<String> notificationSet = readNotificationsLogs(UnityPlayer.currentActivity);

		if (notificationSet.size() != 0)
		{
			try
			{
				JSONObject last = new JSONObject(getLastNotification(notificationSet));
				result = NotificationData.GetReceivingDate(last);
			}
			catch (JSONException ex)
			{
				Log.e(Tag, ex.getMessage());
			}
		}

		return result;
	}

	public static void LogLocalNotification(Context context, Bundle extras)
	{
		// A missing "typeid_key" gives -1; the entry is still saved with that type.
		int typeId = extras.getInt("typeid_key", -1);

		if (typeId == -1)
			Log.i(Tag, "Parsing error: " + extras.toString());

		saveLocalNotification(context, true, typeId, null, null);
		
		if(!isActivityVisible)
			PushNotificationsApi.OnNotificationsLoaded();
	}

	public static void LogPushNotification(Context context, Map<String, String> data)
	{
		// toMillis gives epoch milliseconds, which getLastNotification compares to find the newest
		// entry.
		Time now = new Time();
		now.setToNow();

		NotificationData notification = new NotificationData();
		notification.IsLocal = false;
		// A missing type is saved as TypeId -1, as for local notifications.
		notification.TypeId = Integer.parseInt(PushNotificationHelper.getOfDefault(data, "t", "-1"));
		notification.ReceivingDate = now.toMillis(false);
		notification.Action = (isActivityVisible) ? NotificationData.InGame : NotificationData.NotEffective;
		// Push payload keys are short codes. A missing key gives null, and ToJson omits that
		// field.
		notification.SendingDate = data.get("d");
		notification.GroupId = data.get("gi");
		
		notification.CampaignId = data.get("c");
		notification.CampaignRevisionId = data.get("re");
		notification.CampaignRunId = data.get("cr");
		notification.GroupLabel = data.get("ab");

		saveNotification(context, notification);
		
		if(!isActivityVisible)
			PushNotificationsApi.OnNotificationsLoaded();
	}

	public static void OnOpenFromIntent()
	{
		mIsOpenFromIntent = true;
	}

	/**
	 * Example: with the flag set and open_from_key 2, the reason becomes OpenFromSupport (3); a
	 * missing key gives OPENED_UNPARSED and falls to OpenFromIcon. A null intent or null extras
	 * clears the flag but keeps the previous reason.
	 */
	public static void SetLaunchReason(Intent intent)
	{

		if (!mIsOpenFromIntent)
		{
			mOpenReason = OpenFromTray;
			Log.i(Tag, "Open reason = 0");
			return;
		}

		mIsOpenFromIntent = false;

		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				int openedFrom = extras.getInt(OPEN_FROM_KEY, OPENED_UNPARSED);

				switch (openedFrom)
				{
					case OPENED_FROM_NOTIFICATION:
						mOpenReason = OpenFromNotification;
						break;

					case OPENED_FROM_SUPPORT:
						mOpenReason = OpenFromSupport;
						break;

					default:
						mOpenReason = OpenFromIcon;
						break;
				}

				Log.i(Tag, "Open reason = " + mOpenReason);
			}
		}
	}

	public static void CheckDeeplinkOpen(Intent intent)
	{
		Bundle extras = intent.getExtras();

		if (extras != null)
		{
			int deeplinkSource = extras.getInt("deeplinkSource", NotificationData.DeeplinkSourceNone);

			if (deeplinkSource == NotificationData.DeeplinkSourceNone)
			{
				Log.w(Tag, "unknown deeplink source");
			}

			String notificationData = extras.getString("deeplink_notification_key", null);
			try
			{
				String formTarget = getParamFromUrl("f", notificationData);
				if (formTarget == null || formTarget.isEmpty())
					return;
				int target = Integer.parseInt(formTarget);
				updateLastNotification(target, deeplinkSource);
			}
			catch (Exception ex)
			{
				Log.e(Tag, ex.getMessage());
				return;
			}

			Log.i(Tag, "chechDeeplinkOpen is OK");
		}
	}

	/**
	 * Skips entries that fail to parse or lack ReceivingDate. Because the comparison is strict, a
	 * tie keeps the entry seen first. Returns null if no entry qualifies.
	 */
	private static String getLastNotification(Set<String> notificationSet)
	{
		long lastNotificationTime = 0;
		String lastNotificationJson = null;

		for (String notification : notificationSet)
		{
			try
			{
				JSONObject json = new JSONObject(notification);

				if (!json.has("ReceivingDate"))
					continue;

				long notificationTime = json.getLong("ReceivingDate");
				// Taking the first valid entry unconditionally means the starting value of 0 never
				// has to be beaten.
				if (lastNotificationJson == null)
				{
					lastNotificationTime = notificationTime;
					lastNotificationJson = notification;
				}
				else if (notificationTime > lastNotificationTime)
				{
					lastNotificationTime = notificationTime;
					lastNotificationJson = notification;
				}
			}
			catch (JSONException ex)
			{
				Log.e(Tag, ex.getMessage());
			}
		}

		return lastNotificationJson;
	}

	/**
	 * Same replace-newest pattern as ChangeLastActionId, but it uses the deeplink overload, which
	 * keeps the stored Action and IsFailed.
	 */
	private static void updateLastNotification(int target, int source)
	{
		Set<String> notificationSet = readNotificationsLogs(UnityPlayer.currentActivity);

		if (notificationSet.size() == 0)
			return;

		String lastNotification = getLastNotification(notificationSet);

		try
		{
			JSONObject json = new JSONObject(lastNotification);
			NotificationData updatedNotification = NotificationData.FromJson(json, target, source);

			if (updatedNotification != null)
			{
				notificationSet.remove(lastNotification);
				notificationSet.add(updatedNotification.ToJson());
				updateNotificationsLogs(notificationSet, UnityPlayer.currentActivity);
			}
		}
		catch (JSONException ex)
		{
			Log.e(Tag, ex.getMessage());
		}
	}

	private static Set<String> readNotificationsLogs(Context context)
	{
		// The package name is the preferences file name; the log lives under "notification_set".
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Copy, since the set returned by SharedPreferences must not be modified
		return new LinkedHashSet<String>(sp.getStringSet("notification_set", new LinkedHashSet<String>()));
	}

	private static void updateNotificationsLogs(Set<String> notifiationSet, Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (notifiationSet == null)
		{
			Log.w(Tag, "Logs Set is null");
		}
		editor.putStringSet("notification_set", notifiationSet);
		// apply writes to disk in the background, but later reads in this process see the new set
		// at once.
		editor.apply();
	}

	private static void saveNotification(Context context, NotificationData notification)
	{
		Set<String> notifiationSet = readNotificationsLogs(context);

		String notificationString = notification.ToJson();
		// If ToJson fails, the set is written back unchanged.
		if (notificationString != null)
		{
			notifiationSet.add(notificationString);
			Log.i(Tag, "Saving notification: " + notificationString);
		}

		updateNotificationsLogs(notifiationSet, context);
	}

	/**
	 * Like saveNotification, but builds the record here. Campaign fields stay null, so they are
	 * left out of the JSON.
	 */
	private static void saveLocalNotification(Context context, boolean isLocalNotification, int typeId, String sendingDate, String groupId)
	{
		Time now = new Time();
		now.setToNow();

		Set<String> notifiationSet = readNotificationsLogs(context);

		NotificationData notification = new NotificationData();

		notification.IsLocal = isLocalNotification;
		notification.TypeId = typeId;
		notification.ReceivingDate = now.toMillis(false);
		notification.Action = (isActivityVisible) ? NotificationData.InGame : NotificationData.NotEffective;
		notification.SendingDate = sendingDate;
		notification.GroupId = groupId;

		String notificationString = notification.ToJson();
		if (notificationString != null)
		{
			notifiationSet.add(notificationString);
			Log.i(Tag, "Saving notification: " + notificationString);
		}

		updateNotificationsLogs(notifiationSet, context);
	}

	// Parses the query part of a url into decoded key -> values pairs
	private static Map<String, List<String>> splitQuery(String url)
	{
		if (url == null || url.isEmpty())
			return null;

		// Splits at the first '?' only; a URL with no query or an empty query gives null.
		String[] split = url.split("\\?", 2);
		if (split.length != 2 || split[1] == null || split[1].isEmpty())
			return null;

		final Map<String, List<String>> query_pairs = new LinkedHashMap<>();
		String query = split[1];
		String[] pairs = query.split("&");
		int idx;
		String key;
		String value;

		try
		{
			for (String pair : pairs)
			{
				// When idx <= 0 (no '=' or a leading '='), the raw pair is used as the key without
				// decoding. Example: "?f=5&f=7&x" gives f -> [5, 7] and x -> [null].
				idx = pair.indexOf("=");
				if (idx > 0)
					key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
				else
					key = pair;
				if (!query_pairs.containsKey(key))
					query_pairs.put(key, new LinkedList<String>());
				// "a=" also stores a null value, since nothing follows the '='.
				if (idx > 0 && pair.length() > idx + 1)
					value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
				else
					value = null;
				query_pairs.get(key).add(value);
			}
		}
		catch (Exception ex)
		{
			Log.e(Tag, ex.getMessage());
			return null;
		}

		return query_pairs;
	}

	/**
	 * Returns the first value of the parameter, or null when the URL, its query or the parameter
	 * is absent.
	 */
	private static String getParamFromUrl(String param, String deeplink)
	{
		if (deeplink == null || deeplink.isEmpty())
		{
			Log.w(Tag, "Empty deeplink url!");
			return null;
		}

		Map<String, List<String>> params = splitQuery(deeplink);

		if (params == null)
			return null;

		List<String> targets = params.get(param);

		if (targets == null || targets.size() == 0)
			return null;

		return targets.get(0);
	}

	public static void SetActivityVisible(Context context, boolean value)
	{
		isActivityVisible = value;
		// Passes the inverse of the visibility flag to
		// NotificationSender.WriteNotificationPreferences.
		NotificationSender.WriteNotificationPreferences(context, !value);
	}

}
