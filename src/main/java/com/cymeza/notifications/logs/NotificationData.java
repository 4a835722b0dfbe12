/*
 * Holds one notification log record and converts it to and from a JSON string. ToJson always
 * writes the core fields, but adds optional keys only when they carry a value: non-empty strings,
 * a non-zero target, or a source other than DeeplinkSourceNone. FromJson therefore reads those
 * keys with opt fallbacks. Each FromJson overload rebuilds a stored record while replacing some
 * fields: one replaces the deeplink target and source, the other replaces the action and failed
 * flag. Both log the error and return null when a required key is missing or has the wrong type.
 */
package com.cymeza.notifications.logs;

import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

public class NotificationData
{
	public String Id;
	public boolean IsLocal;
	public int TypeId;
	public String SendingDate;
	public int Action;
	public long ReceivingDate;
	public boolean IsFailed;
	public String GroupId;
	public int DeeplinkTarget;
	/**
	 * Starts as DeeplinkSourceNone, so a new record leaves out "Source" in ToJson.
	 */
	public int DeeplinkSource = DeeplinkSourceNone;
	public String CampaignId;
	public String CampaignRevisionId;
	public String CampaignRunId;
	public String GroupLabel;

	/**
	 * Action codes stored in Action; the tracking helper sets InGame or NotEffective when it logs
	 * a notification.
	 */
	public static final int NotEffective = 0;
	public static final int LaunchAfterNotificationClick = 1;
	public static final int OpenAfterNotificationClick = 2;
	public static final int InGame = 3;
	public static final int LaunchAfterIconClick = 4;

	public static final int DeeplinkSourceNotification = 0;
	public static final int DeeplinkSourceButton = 1;
	public static final int DeeplinkSourceNone = -1;

	private static final String TAG = "NotificationData";

	public NotificationData()
	{
		// FromJson overwrites this random id with the stored "Id", so an updated copy keeps the
		// identity of the entry it replaces.
		Id = UUID.randomUUID().toString();
	}

	/**
	 * Reads the "SendingDate" key and gives null when it is absent.
	 */
	public static String GetReceivingDate(JSONObject json)
	{
		return json.optString("SendingDate", null);
	}

	/**
	 * Id, Action, IsFailed, IsLocal, ReceivingDate and TypeId are required, because get* throws
	 * and the catch returns null.
	 */
	public static NotificationData FromJson(JSONObject json, int buttonId, int deeplinkSource)
	{
		try
		{
			NotificationData notification = new NotificationData();
			notification.Id = json.getString("Id");
			notification.Action = json.getInt("Action");
			notification.IsFailed = json.getBoolean("IsFailed");
			notification.IsLocal = json.getBoolean("IsLocal");
			notification.ReceivingDate = json.getLong("ReceivingDate");
			notification.TypeId = json.getInt("TypeId");
			notification.SendingDate = json.optString("SendingDate", null);
			notification.GroupId = json.optString("GroupId", null);
			// buttonId replaces any stored "TargetForm", and deeplinkSource replaces any stored
			// "Source".
			notification.DeeplinkTarget = buttonId;
			notification.DeeplinkSource = deeplinkSource;

			// Without a default, optString gives "" for a missing key; ToJson skips empty strings,
			// so a missing campaign field stays missing after a round trip.
			notification.CampaignId = json.optString("CampaignId");
			notification.CampaignRevisionId = json.optString("RevisionId");
			notification.CampaignRunId = json.optString("RunId");
			notification.GroupLabel = json.optString("GroupLabel");

			return notification;
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
		return null;
	}

	/**
	 * Keeps the stored deeplink fields. optInt gives 0 for a missing "TargetForm", which matches
	 * ToJson leaving out a zero target.
	 */
	public static NotificationData FromJson(JSONObject json, int action, boolean isFailed)
	{
		try
		{
			NotificationData notification = new NotificationData();
			notification.Id = json.getString("Id");
			notification.Action = action;
			notification.IsFailed = isFailed;
			notification.IsLocal = json.getBoolean("IsLocal");
			notification.ReceivingDate = json.getLong("ReceivingDate");
			notification.TypeId = json.getInt("TypeId");
			notification.SendingDate = json.optString("SendingDate", null);
			notification.GroupId = json.optString("GroupId", null);
			notification.DeeplinkTarget = json.optInt("TargetForm");
			notification.DeeplinkSource = json.optInt("Source", DeeplinkSourceNone);

			notification.CampaignId = json.optString("CampaignId");
			notification.CampaignRevisionId = json.optString("RevisionId");
			notification.CampaignRunId = json.optString("RunId");
			notification.GroupLabel = json.optString("GroupLabel");

			return notification;
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
		return null;
	}

	/**
	 * Returns null if building the JSON throws.
	 */
	public String ToJson()
	{
		String result = null;
		try
		{
			JSONObject json = new JSONObject();

			json.put("Id", Id);
			json.put("IsLocal", IsLocal);
			json.put("TypeId", TypeId);
			json.put("Action", Action);
			json.put("ReceivingDate", ReceivingDate);
			json.put("IsFailed", IsFailed);

			// SendingDate is left out when empty, but GroupId below is written even when it is an
			// empty string.
			if (SendingDate != null && !SendingDate.isEmpty())
				json.put("SendingDate", SendingDate);

			if (GroupId != null)
				json.put("GroupId", GroupId);

			if (DeeplinkTarget != 0)
				json.put("TargetForm", DeeplinkTarget);

			if (DeeplinkSource != DeeplinkSourceNone)
				json.put("Source", DeeplinkSource);

			if (CampaignId != null && !CampaignId.isEmpty())
				json.put("CampaignId", CampaignId);

			if (CampaignRevisionId != null && !CampaignRevisionId.isEmpty())
				json.put("RevisionId", CampaignRevisionId);

			if (CampaignRunId != null && !CampaignRunId.isEmpty())
				json.put("RunId", CampaignRunId);

			if (GroupLabel != null && !GroupLabel.isEmpty())
				json.put("GroupLabel", GroupLabel);

			result = json.toString();
		}
		catch (Exception ex)
		{
			Log.w(TAG, ex.getMessage());
		}
		return result;
	}
}
