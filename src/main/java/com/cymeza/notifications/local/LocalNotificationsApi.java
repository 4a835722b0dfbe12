/*
 * Schedules local notifications from JSON through AlarmManager and cancels them by id. Initialize
 * must run first, since every other method uses the stored application context. Each item becomes
 * a broadcast to LocalNotifier at now plus a delay, carrying the message fields as extras and type
 * 1, which LocalNotifier reads as "show a notification". The item's id is the PendingIntent
 * request code, and Cancel finds the alarm by that same id.
 */
package com.cymeza.notifications.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalNotificationsApi
{
	private static final String TYPE_KEY = "type_key";
	/**
	 * Same value as LocalNotifier.NotificationShowType, which selects its show branch.
	 */
	private static final int NOTIFICATION_SHOW_TYPE = 1;
	
	private static final String TAG = "Notification";
	
	private static final String MESSAGE_TITLE_KEY = "title_key";
	private static final String MESSAGE_BODY_KEY = "message_key";
	private static final String MESSAGE_SOUND_KEY = "sound_key";
	private static final String MESSAGE_TYPE_ID = "typeid_key";
	private static final String TYPE_INT_CAMPAIGN_LOG_ID = "cli";
	
	private static Context _appContext;
	
	public static void Initialize(Context appContext)
	{
	    _appContext = appContext;
	}
	
	public static void Schedule(String json)
	{
	    try
	    {
	        Schedule(new JSONObject(json));
	    }
	    catch (JSONException ex)
	    {
	        // Malformed or incomplete JSON is only logged, and nothing is scheduled.
	        Log.e(TAG, ex.getMessage());
	    }
	}
	
	public static void ScheduleMultiple(String json)
	{
	    Log.d(TAG, String.format("Scheduling multiple:[json=%s]", json));
	    try
	    {
	        JSONArray items = new JSONArray(json);
	        for (int i = 0; i < items.length(); i++)
	        {
	            JSONObject item = items.getJSONObject(i);
	            // An error in item i ends the loop, but items before it stay scheduled.
	            Schedule(item);
	        }
	    }
	    catch (JSONException ex)
	    {
	        Log.e(TAG, ex.getMessage());
	    }
	}
	
	private static void Schedule(JSONObject json) throws JSONException
	{
	    // Every key is required: a missing or mistyped one throws JSONException before anything is
	    // scheduled. "s" is an int flag, and any non-zero value means sound on.
	    int id = json.getInt("i");
	    boolean sound = json.getInt("s") != 0;
	    String title = json.getString("t");
	    String message = json.getString("m");
	    int deltaSec = json.getInt("ds");
        int typeId = json.getInt("ti");
        int campaignLogId= json.getInt(TYPE_INT_CAMPAIGN_LOG_ID);

        Log.d(TAG, String.format("Scheduling:[title=%s, message=%s]", title, message));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The trigger time is now plus "ds" seconds; for example, 3600 fires an hour from now. A
        // zero or negative delta gives a time already past, which AlarmManager fires right away.
        calendar.add(Calendar.SECOND, deltaSec);
        
        Intent intent = new Intent(_appContext, LocalNotifier.class);
        intent.putExtra(MESSAGE_TITLE_KEY, title);
        intent.putExtra(MESSAGE_BODY_KEY, message);
        intent.putExtra(TYPE_KEY, NOTIFICATION_SHOW_TYPE);
        intent.putExtra(MESSAGE_SOUND_KEY, sound);
        intent.putExtra(MESSAGE_TYPE_ID, typeId);
        intent.putExtra(TYPE_INT_CAMPAIGN_LOG_ID, campaignLogId);

        // The same id gives an equal PendingIntent, so scheduling an id again replaces its extras
        // and its alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)_appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        
        Log.d(TAG, String.format("Scheduled id = ['%d']. type = ['%d']", id, typeId));
	}
	
	public static void Cancel(int id)
	{
	    Log.d(TAG,  "Canceling starting ...");

	    // Extras are not part of PendingIntent matching, so a bare intent with the same id finds
	    // the scheduled one. FLAG_NO_CREATE returns null when nothing is scheduled for that id.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(
	            _appContext, id, new Intent(_appContext, LocalNotifier.class), PendingIntent.FLAG_NO_CREATE);
	    
	    if (pendingIntent != null)
	    {
	        AlarmManager alarmManager = (AlarmManager)_appContext.getSystemService(Context.ALARM_SERVICE);
	        alarmManager.cancel(pendingIntent);
	        pendingIntent.cancel();
	    }
	    
	    Log.d(TAG,  "Canceling ... OK");
	}
}
