/*
 * Static bridge that a Unity game calls to read device, build, screen, network and user-agent
 * facts, and that pushes results back to Unity objects with UnitySendMessage. Launch parameters
 * come in from DeviceInfoLifecycleListener, which fills the shared LaunchData field. They go out
 * through SendParamsData once a receiver object and method are registered. The advertising id is
 * fetched on a background AsyncTask and sent to the receiver named in the last
 * GetAdvertisingInfoAsync call. Getters that need a context, the display or a system service reach
 * it through UnityPlayer.currentActivity, so an activity must exist when they run.
 */
package com.cymeza.deviceinfo;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cymeza.deviceinfo.installTacking.InstalTrackingReceiver;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked, unused")
public final class DeviceInfo {
	
	private static final String TAG = "DeviceInfo";
	
	/**
	 * Unity game object and method that receive the launch JSON; both stay null until
	 * SetLaunchParamsReceiver runs, and SendParamsData sends nothing while either is null.
	 */
	private static String LaunchParamsReceiverName;
	private static String LaunchParamsReceiverMethodName;
	
	/**
	 * Set to true by DeviceInfoLifecycleListener when an intent carries a non-empty URL, and
	 * cleared whenever any activity pauses.
	 */
	public static boolean mResumedFromActivity = false;
	/**
	 * Latest launch parameters, written only by DeviceInfoLifecycleListener.ProcessNewIntent; null
	 * until the first intent is processed.
	 */
	static LaunchData LaunchData;

	public static void SetLaunchParamsReceiver(String objectName, String methodName)
	{
		Log.i(TAG, "SetReceiver [ObjectName=" + objectName + "] [MethodName=" + methodName + "]");
		DeviceInfo.LaunchParamsReceiverName = objectName;
		DeviceInfo.LaunchParamsReceiverMethodName = methodName;
		// Sending at once delivers launch data captured before the receiver existed; whichever of
		// registration and intent processing happens second triggers the message.
		SendParamsData();
	}

	static void SendParamsData() {

		String str = GetLaunchDataStr();

		// All three are needed; with no data, no object name or no method name the message is
		// dropped, not queued.
		if (str != null && LaunchParamsReceiverName != null && LaunchParamsReceiverMethodName != null) {
			UnityPlayer.UnitySendMessage(LaunchParamsReceiverName, LaunchParamsReceiverMethodName, str);
		}
	}


	private static String GetLaunchDataStr() {
		return LaunchData == null ? null : LaunchData.toJsonStr();
	}

	public static String GetLocale() {
		return Locale.getDefault().toString();
	} 	
	
	public static String GetOsVersion() {
		return Build.VERSION.RELEASE;
	} 

	public static String GetDevice(){
		return Build.DEVICE;
	}
	
	public static String GetModelAndProduct(){
		return Build.MODEL+" ("+Build.PRODUCT+")";
	}
	
	public static String GetModelFullName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // Avoids repeating the brand: manufacturer "Maker" with model "Maker Z1" returns "Maker
	    // Z1", while model "Z1" returns "Maker Z1". The check is case-sensitive.
	    if (model.startsWith(manufacturer)) {
	      return model;
	    } else {
	      return manufacturer + " " + model;
	    }
	}
	
	public static String GetApiLevel(){
		return Integer.toString(Build.VERSION.SDK_INT);
	}
	
	public static String GetIncrementalVersion(){
		return Build.VERSION.INCREMENTAL;
	}
	
	public static String GetAndroidId() {
		return Settings.Secure.getString(UnityPlayer.currentActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetBundleName(){
		return UnityPlayer.currentActivity.getApplicationContext().getPackageName();
	}
	
	public static String GetVersionCode() {
		// Returned unchanged when the package lookup throws, so callers get "??" instead of an
		// exception.
		String versionCode = "??";
		 
		try {
			int globalVersionCode = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(GetBundleName(), 0).versionCode;
			versionCode = Integer.toString(globalVersionCode); 
		} catch (Exception e) { }
		
		return versionCode;
	} 	

	public static int GetScreenHeight() {
		int screenHeightPixels = 0;
		
		Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
		// getRealSize, available from API 17, reports the full display including system bars;
		// older versions fall back to getMetrics, which can report a smaller area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point point = new Point();
			display.getRealSize(point);
			screenHeightPixels = point.y;
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			screenHeightPixels = displayMetrics.heightPixels;
		}
		
		return screenHeightPixels;
	}
	
	public static int GetScreenWidth() {
		int screenWidthPixels = 0;

		Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
		// Same API split as GetScreenHeight, taking the x axis.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point point = new Point();
			display.getRealSize(point);
			screenWidthPixels = point.x;
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			screenWidthPixels = displayMetrics.widthPixels;
		}
		
		return screenWidthPixels;
	}

	public static float GetXDPI() {
		DisplayMetrics metrics = new DisplayMetrics();
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.xdpi;
	}

	public static float GetYDPI() {
		DisplayMetrics metrics = new DisplayMetrics();
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.ydpi;
	}

	/**
	 * Receiver for the advertising-id message; each GetAdvertisingInfoAsync call replaces it, so a
	 * request still pending reports to the latest name.
	 */
	private static String _receiverName;
	
	public static void GetAdvertisingInfoAsync(String receiverName) {
		DeviceInfo._receiverName = receiverName;
		// The AsyncTask is created and executed from the UI thread, which AsyncTask requires on
		// older Android versions.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				ReceiveAdvertiserIdInBackground();
			}
		});
	}
	
	public static boolean GetNotificationStatus() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        try {
	            AppOpsManager manager = (AppOpsManager) UnityPlayer.currentActivity.getSystemService(Context.APP_OPS_SERVICE);
	            ApplicationInfo info = UnityPlayer.currentActivity.getApplicationInfo();
	            String name = UnityPlayer.currentActivity.getApplicationContext().getPackageName();

	            // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; the field is
	            // static, so the target passed to get is ignored, and a result of 0
	            // (AppOpsManager.MODE_ALLOWED) means notifications are allowed.
	            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
	            Field field = AppOpsManager.class.getDeclaredField("OP_POST_NOTIFICATION");

	            int value = (int) field.get(Integer.class);
	            return ((int) method.invoke(manager, value, info.uid, name) == 0);
	        } catch (Exception e) {
	            // Any reflection or lookup failure, like API levels below 19, reports
	            // notifications as enabled.
	            return true;
	        }
	    } else {
	        return true;
	    }
	}
	
	public static String GetInputUrl() {
		// Null both before any intent is processed and when the last intent carried no URL.
		return LaunchData == null ? null : LaunchData.Url;
	}

	
	/**
	 * Written on the UI thread by the FutureTask in GetUserAgent and read after task.get returns.
	 */
	private static String _userAgent;
	
	public static String GetUserAgent() {
		String userAgent = "";
		
		// WebSettings.getDefaultUserAgent exists from API 17; earlier versions read the string
		// from a temporary WebView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {  
			// The WebView is made on the UI thread, and the caller waits until that is done.
			FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
				
				public void run() {
					WebView webView = new WebView(UnityPlayer.currentActivity.getApplicationContext());
					_userAgent = webView.getSettings().getUserAgentString();
					webView.destroy();
				}
			}, null);
			UnityPlayer.currentActivity.runOnUiThread(task);
			try {
				task.get();
			} catch (Exception e) { }
			// If waiting threw, this returns whatever _userAgent already held, null if it was
			// never set.
			userAgent = _userAgent;
		} else {
			userAgent = WebSettings.getDefaultUserAgent(UnityPlayer.currentActivity.getApplicationContext());  
		}
	    
	    return userAgent;
	}
	
	@SuppressLint("StaticFieldLeak")
	private static void ReceiveAdvertiserIdInBackground() {
	    new AsyncTask<Void, Void, String>()
	    {
	        @Override
	        protected String doInBackground(Void... params)
	        {
	        	Log.i(TAG, "Getting Advertising id");

	        	Context appContext = UnityPlayer.currentActivity.getApplicationContext();
	        	AdvertisingIdClient.Info adInfo = null;
	           try {
	              // Blocking call made off the UI thread; any failure ends the task with null,
	              // which onPostExecute turns into an empty string.
	              adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
	           } catch (Exception e) {
	        	   e.printStackTrace();
	        	   return null;
	           }

			   try {
				   String Id = adInfo.getId();
				   boolean isLAT = adInfo.isLimitAdTrackingEnabled();

				   Log.e(TAG, "Got Android Advertising Id" + Id);

				   // Result looks like {"Id":"<id>","isLAT":"1"}, where isLAT is "1" when
				   // limit-ad-tracking is on and "0" otherwise.
				   JSONObject json = new JSONObject();
				   json.put("Id", Id);
				   json.put("isLAT", isLAT ? "1" : "0");
				   return json.toString();
			   } catch (NullPointerException ne){
				   Log.e(TAG, "Ad info is null!");
				   ne.printStackTrace();
			   } catch (JSONException je){
					Log.e(TAG, "Error during return result");
			   		je.printStackTrace();
			   } catch (Exception ex){
				    ex.printStackTrace();
			   }
			   return null;
	        }
	 
	        @Override
	        protected void onPostExecute(String dto)
	        {
				// Runs on the UI thread; nothing is sent without a receiver name, and a failed
				// lookup still sends, with an empty string.
				if (_receiverName != null && !_receiverName.isEmpty()) 
					UnityPlayer.UnitySendMessage(_receiverName, DeviceInfoCallbackMethods.ADVERTISING_INFO_RECEIVED, dto != null ? dto : "");
	        }
	    }.execute(null, null, null);
	}
	
	public static void RequestInstallInfo(String receiverName){
		InstalTrackingReceiver.RequestInstallInfo(receiverName);
	}

	public static int GetNetworkState() {
		// -1 covers a missing ConnectivityManager, no active network and a connected active
		// network; 0 comes back only when an active network exists but is not connected.
		int res = -1;

		ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && !activeNetwork.isConnected()) {
				res = 0;
			}
		}

		return res;
	}
}
