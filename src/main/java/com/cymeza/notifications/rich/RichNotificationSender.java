/*
 * Posts rich notifications from a queue, one at a time, on background threads. Send adds data to
 * the static queue and starts a worker when mThread is null. Each worker instance takes one item,
 * builds a Notification (style, actions, text and icons, tap and delete intents, channel), posts
 * it, then starts a fresh worker for the next item. A worker that finds the queue empty clears
 * mThread and ends, so the chain stops until the next Send; the sender's image downloads run on
 * these workers.
 */
package com.cymeza.notifications.rich;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.cymeza.notifications.NotificationSender;
import com.cymeza.notifications.local.LocalNotifier;
import com.cymeza.notifications.logs.NotificationData;
import com.cymeza.notifications.logs.NotificationTrackingHelper;

import java.util.ArrayDeque;

public class RichNotificationSender implements Runnable {
	private static final String Tag = "RichNotificationSender";
	public static final String DeepLinkKey = "deeplink_notification_key";
	public static final String DeeplinkSource = "deeplinkSource";
	private static final int OpenId = 1;
	private static final int DeleteId = 2;
	/**
	 * Multiplier for button request codes, keeping a notification's buttons apart by index.
	 */
	private static final int ButtonClickBase = 10;

	/**
	 * Non-null while a worker chain is active; Send reads it under mSychObject, and the worker
	 * that finds the queue empty sets it to null under the same lock.
	 */
	private static volatile Thread mThread;
	private static ArrayDeque<RichNotificationData> mQueue = new ArrayDeque<>();
	private static final Object mSychObject = new Object();

	/**
	 * Per-worker state: each instance handles one queued item, so these fields are not shared
	 * between threads.
	 */
	private Context mContext;
	private Notification.Builder mBuilder;
	private RichNotificationData mCurrentData;
	private int mNotificationId;
	private StyleBuilder mStyleBuilder;

	private RichNotificationSender(Context context) {
		mContext = context;
		mStyleBuilder = new StyleBuilder();
	}

	public static void Send(Context context, RichNotificationData data) {
		// With notifications switched off the data is dropped, not queued.
		if (RichNotificationHelper.IsNotificationEnabled(context)) {
			// Adding and checking under the lock the worker empties the queue with, so either that
			// worker takes the data or it has cleared mThread and a new one starts.
			synchronized (mSychObject) {
				AddNotificationData(data);

				if (mThread == null) {
					StartNext(context);
				}
			}
		}
	}

	private static void StartNext(Context context) {
		mThread = new Thread(new RichNotificationSender(context));
		mThread.start();
	}

	private static void AddNotificationData(RichNotificationData data) {
		synchronized (mSychObject) {
			mQueue.add(data);
		}
	}

	private static RichNotificationData GetNotificationData() {
		synchronized (mSychObject) {
			return mQueue.poll();
		}
	}

	@Override
	public void run() {
		try	{
			synchronized (mSychObject) {
				mCurrentData = GetNotificationData();

				if (mCurrentData == null) {
					Log.i(Tag, "Stop rich notifications thread");
					mThread = null;
					return;
				}
			}

			Log.i(Tag, "Notification starting ...");

			mBuilder = new Notification.Builder(mContext);
			// Taken first, since the click and button intents use it in their request codes.
			mNotificationId = NotificationSender.GetNotificationId(mContext);

			setStyle();
			setActions();
			setTextAndIcons();
			setInteraction();
			setNotificationChannel();
			send();
		}
		catch (Exception e)	{
			Log.e(Tag, String.valueOf(e.getMessage()));
		}

		// Runs after success or failure alike, so one bad payload does not stall the queue; the
		// new worker either sends the next item or ends the chain.
		StartNext(mContext);
	}

	private void setStyle () {
		Notification.Style style = mStyleBuilder.createStyle(mContext, mCurrentData);
		mBuilder.setStyle(style);
	}

	private void setActions() {
		if ((mCurrentData.Buttons == null) || (mCurrentData.Buttons.size() == 0)) {
			return;
		}
		else if (mCurrentData.Buttons.size() > 3) {
			Log.e(Tag, "Too many buttons");
		}

		Intent buttonIntent;// create our new Intent
		PendingIntent buttonPendingIntent;// create our pending intent which will be deployed when the button is pressed.
		String buttonString;
		int buttonIconId;

		for (int i = 0; i < mCurrentData.Buttons.size(); i++) {
			RichNotificationData.ButtonData button = mCurrentData.Buttons.get(i);

			if ((button != null) && (button.Text != null)) {
				// The class is looked up by name; when that fails the method returns at the first
				// button, so the notification has no actions.
				Class<?> mainClass = getUnityActivityMainClass();
				if (mainClass == null) {
					return;
				}

				buttonIntent = new Intent(mContext, mainClass);
				buttonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				buttonIntent.setPackage(mContext.getPackageName());
				// The extras carry the deep link, its button source and the server id under "cli"
				// to the opened activity.
				buttonIntent.putExtra("open_from_key", OpenId);
				buttonIntent.putExtra(DeepLinkKey, button.Action);
				buttonIntent.putExtra(DeeplinkSource, NotificationData.DeeplinkSourceButton);
				buttonIntent.putExtra("cli", mCurrentData.ServerId);

				// Request code notification id * 10 + index keeps each button's PendingIntent
				// distinct. With a shared code, FLAG_UPDATE_CURRENT would give every button the last
				// one's extras. Example: three buttons of notification 1 get codes 10, 11 and 12.
				buttonPendingIntent = PendingIntent.getActivity(mContext, mNotificationId * ButtonClickBase + i, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				buttonIconId = RichNotificationHelper.GetButtonIconByType(button.IconId);
				buttonString = button.Text;
				mBuilder.addAction(buttonIconId, buttonString, buttonPendingIntent);
			}
		}
	}

	private void setTextAndIcons () {
		Resources res = mContext.getResources();
		// Resources are looked up by name in the app package, so the host app must provide these
		// drawables and the title string.
		int smallIconId = res.getIdentifier("ic_notifications_small", "drawable", mContext.getPackageName());
		int iconId = res.getIdentifier("ic_notifications", "drawable", mContext.getPackageName());
		int notificationTitleId = res.getIdentifier("notification_title", "string", mContext.getPackageName());
		Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), iconId);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		if ((mCurrentData.IconUrl != null) && !mCurrentData.IconUrl.isEmpty()) {
			// Icon downloads are forced, so the icon never uses the image cache; a failed download
			// keeps the packaged large icon.
			Bitmap bitmap = RichNotificationHelper.loadImageFromUrlOrCached(mContext, mCurrentData.IconUrl, true);

			if (bitmap != null) {
				largeIcon = bitmap;
			}
		}

		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setSmallIcon(smallIconId);
		mBuilder.setContentTitle(mContext.getString(notificationTitleId));
		mBuilder.setTicker(mCurrentData.Message);
		mBuilder.setContentText(mCurrentData.Message);

		if (mCurrentData.EnableSound) {
			mBuilder.setSound(soundUri);
		}
	}

	private void setInteraction () {
		// The tap opens the app's launch activity; the deep link and its source are added only
		// when the payload had a click action.
		Intent openIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		openIntent.putExtra("open_from_key", OpenId);
		if (mCurrentData.NotificationClickAction != null) {
			openIntent.putExtra(DeepLinkKey, mCurrentData.NotificationClickAction);
			// A tap on the body is the notification source; buttons put the button source.
			openIntent.putExtra(DeeplinkSource, NotificationData.DeeplinkSourceNotification);
		}
		openIntent.putExtra("cli", mCurrentData.ServerId);
		// The notification id is the request code, so an earlier notification keeps its own extras.
		PendingIntent openPendingIntent = PendingIntent.getActivity(mContext, mNotificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent deleteIntent = new Intent(mContext, LocalNotifier.class);
		deleteIntent.putExtra("type_key", DeleteId);
		// Every notification uses request code 2 here, so all share one delete PendingIntent,
		// whose extras are the same each time.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, DeleteId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(openPendingIntent);
		mBuilder.setDeleteIntent(deletePendingIntent);
		// Auto-cancel removes the notification when the user taps its body.
		mBuilder.setAutoCancel(true);
	}

	private void setNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// API 26 and later need a channel id on the builder.
			mBuilder.setChannelId(NotificationSender.DEFAULT_CHANNEL_ID);
		}
	}

	private void send() {
		NotificationManager notificationManager =
				(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Called before notify so the channel named on the builder exists when the notification is
		// posted.
		NotificationSender.CreateDefaultNotificationChannel(notificationManager);
		notificationManager.notify(mNotificationId, mBuilder.build());

		// wake device
		PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wake up, Neo...");
		// Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; releasing at once leaves the
		// normal screen timeout to turn it off.
		wakeLock.acquire();
		wakeLock.release();

		if (mCurrentData.RawData != null) {
			// Tracking is logged only after the notification is posted; a failure earlier in run
			// skips it.
			NotificationTrackingHelper.LogPushNotification(mContext, mCurrentData.RawData);
		}

		Log.i(Tag, "Sent notification");
	}

	private static Class<?> getUnityActivityMainClass() {
		Class<?> cls = null;

		try {
			// Any lookup failure yields null, which setActions treats as no buttons.
			cls = Class.forName("com.cymeza.CustomCymezaActivity");
		} catch (Exception e) {

		}

		return cls;
	}
}
