/*
 * Bridges push registration to a Unity game object. Initialize must run first, because it captures
 * the application context and the receiver name that every later Unity message uses. It then
 * checks Google Play services and either reports the stored token or obtains one from Firebase,
 * saves it and reports it. Both paths end in OnTokenReceived, which calls the receiver's
 * OnTokenReceivedCallback; OnNotificationsLoaded calls OnMessagesLoadedCallback.
 */
package com.cymeza.notifications.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

public class PushNotificationsApi {
	final static String TAG = PushNotificationsApi.class.getSimpleName();
	final static String SHARED_PREFERENCES_NAME = "PushNotificationsApi";
	final static String PROPERTY_APP_VERSION = "appVersion";
	final static String PROPERTY_REG_ID = "registration_id";
	
	private static String _receiverName;
	private static Context _appContext;
	private static String _senderId;
	
	private static final String TOKEN_RECEIVED = "OnTokenReceivedCallback";
	private static final String MESSAGE_LOADED = "OnMessagesLoadedCallback";

	public static void Initialize(String senderId, String receiverName) {

		try {
			_appContext = UnityPlayer.currentActivity.getApplicationContext();
			_senderId = senderId;
			_receiverName = receiverName;
			
			if (checkPlayServices()) {
				String token = PushNotificationHelper.getRegistrationId(_appContext);
				Log.i(TAG, "Token - " + token);
				
				// An empty stored token is treated as no registration, so a token is fetched on
				// the activity's UI thread; otherwise the stored one is reported without
				// contacting Firebase.
				if (token.isEmpty()) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							registerInBackground();
						}
					});
				}
				else {
					OnTokenReceived(token);
				}
			} else {
				Log.i(TAG, "No valid Google Play Services APK found.");
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	public static void OnNotificationsLoaded(){
		Log.i(TAG, "Received new messages");
		if (_receiverName != null && !_receiverName.isEmpty()) {
			UnityPlayer.UnitySendMessage(_receiverName, MESSAGE_LOADED, "");
		}
	}
	
	private static void OnTokenReceived(String token) {
		if (_receiverName != null && !_receiverName.isEmpty()) {
			// A missing token is sent as an empty string, so the Unity callback still receives a
			// string argument.
			if (token == null) {
				token = "";
			}
			
			UnityPlayer.UnitySendMessage(_receiverName, TOKEN_RECEIVED, token);
		}
	}

	private static boolean checkPlayServices() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_appContext);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.e(TAG, "Error code :"+ resultCode);
			return false;
		}
		return true;
	}
	
	private static void registerInBackground() {
		// Below API 23 permissions are granted at install time, so only newer versions query it;
		// when it is denied nothing is stored and Unity gets no callback.
		boolean isPermissionsAllowed = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ?
			true : _appContext.checkSelfPermission("com.google.android.c2dm.permission.RECEIVE") == PackageManager.PERMISSION_GRANTED;
		
		if (isPermissionsAllowed) {
			String token = FirebaseInstanceId.getInstance().getToken();
			PushNotificationHelper.setRegistrationId(_appContext, token);
			Log.i(TAG, "Device registered, registration ID=" + token);
			OnTokenReceived(token);
		}
	}
}
