/*
 * Connects a Unity game to Google Play Games. Static methods called from Unity build one shared
 * GoogleApiClient on the current Unity activity, connect and disconnect it, submit scores and
 * achievement steps, and open the leaderboard and achievement screens. Sign-in results go back to
 * Unity through UnitySendMessage to a named receiver object. The single instance exists only as
 * the target for connection callbacks, and all state is static. init must run first, and the host
 * activity must pass its activity results to processActivityResult so that sign-in resolution can
 * finish.
 */
package com.cymeza.achievments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;

public class GooglePlayGamesService implements 
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Android code for permissions.
	 */
	public static final int PlayGamesPermissionsCode = 60302;
	
	// Request codes for the UIs that we show with startActivityForResult:
	private static final int RC_SHOW_LEADERBOARD = 15002;
	private static final int RC_SHOW_ACHIEVEMENTS = 15003;
	/**
	 * Passed to startResolutionForResult and matched in processActivityResult, so all three
	 * request codes must stay distinct.
	 */
	private static final int RC_SIGN_IN = 15001;
	// Preference keys
	private static final String PREFERENCE_KEY = "GooglePlayGamesServicePreferenceKey";
	/**
	 * Set by logout and cleared by login; while it is true, non-forced logins are skipped.
	 */
	private static final String EXPLICIT_SIGN_OUT_KEY = "ExplicitSignOutKey";
	/**
	 * Read in onConnectionFailed to decide whether a non-forced login may show resolution UI. It
	 * is cleared when a failure has no resolution.
	 */
	private static final String AUTO_SIGN_IN_KEY = "AutoSignInKey";
	
	// Configuration from code varables
	private static final boolean AUTO_SIGNIN_ENABLED = false;
	
	private static final String LOG_TAG = "GooglePlayGamesService";
	
	// Client used to interact with Google APIs.
	private static GoogleApiClient mGoogleApiClient;
	/**
	 * True while resolution UI is open, which stops a second resolution from starting. It is
	 * cleared by the RC_SIGN_IN result or when the resolution intent cannot be sent.
	 */
	private static boolean mResolvingConnectionFailure = false;
	// Name of unity object that will receive messages(callbacks) from this class.
	private static String mReceiverName;
	
	private static GooglePlayGamesService	mInstance;
	private static Activity					mMainActivity;
	/**
	 * Set by login. After a failed forced login, resolution is tried without checking the auto
	 * sign-in rules, and the flag is then reset.
	 */
	private static boolean 					mForceLogin;
	/**
	 * Starts true and becomes false only if building the client throws. After that, isInited
	 * rejects every call.
	 */
	private static boolean 					mServiceAvailable = true;			
	
	public static void init(String receiverName)
	{
		// Later calls are ignored, so the receiver name and activity from the first call stay in
		// effect.
		if (mInstance != null)
		{
			return;
		}	
		Log.v(LOG_TAG, "Init service with [receiverName=" + receiverName + "]");
		mReceiverName = receiverName;
		// This activity is used to build the client, start the Games screens and open preferences.
		mMainActivity = UnityPlayer.currentActivity;
		
		try
		{
			mInstance = new GooglePlayGamesService();
			
			mGoogleApiClient = new GoogleApiClient.Builder(mMainActivity)
			.addConnectionCallbacks(mInstance)
			.addOnConnectionFailedListener(mInstance)
			.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.build();
		}
		catch (Exception ex)
		{
			// mInstance may already be set at this point, which is why isInited checks this flag
			// before the null checks.
			mServiceAvailable = false;
			Log.v(LOG_TAG, "Exception on GoogleApiClient initialization. Set service is disabled");
		}	
	}
	
	public static boolean isSignedIn()
	{
		if (mGoogleApiClient == null)
			return false;
		return mGoogleApiClient.isConnected();
	}
	
	public static boolean isAvailable()
	{
		return mServiceAvailable;
	}
	
	public static void login(boolean loginForce) {
		Log.v(LOG_TAG, "Login");
		if(!isInited())
		{
			return;
		}
		
		// A forced login overrides an explicit sign-out and clears the stored flag.
		if (!loginForce && isExplicitSignOut())
		{
			Log.v(LOG_TAG, "User is explicit signOut! Skip login.");
			return;
		}
		
		setExplicitSignOut(false);
		mForceLogin = loginForce;
		// Connects asynchronously; the outcome arrives in onConnected or onConnectionFailed.
		mGoogleApiClient.connect();
	}
	
	public static void logout() {
		Log.v(LOG_TAG, "Logout");
		if(!isInited())
		{
			return;
		}
		if (!mGoogleApiClient.isConnected()) {
			Log.v(LOG_TAG, "User already is disconnected");
		} else {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			// Set only when a connected session was actually closed, so later non-forced logins
			// are skipped.
			setExplicitSignOut(true);
		}
	}
	
	public static void reportRaiting(String id, long value)
	{
		Log.v(LOG_TAG, "ReportRaiting: [id=" + id + "] [value=" + value + "]");
		if(!isInited())
		{
			return;
		}
		// A score reported while disconnected is dropped, not queued.
		if (mGoogleApiClient.isConnected()) {
			Games.Leaderboards.submitScore(mGoogleApiClient, id, value);
		} else {
			Log.v(LOG_TAG, "User is disconnected");
		}
	}
	
	public static void showLeaderboard(String id)
	{
		Log.v(LOG_TAG, "ShowLeaderboard: [id=" + id + "]");
		if(!isInited())
		{
			return;
		}
		if (mGoogleApiClient.isConnected()) {
			// Its result comes back to processActivityResult under RC_SHOW_LEADERBOARD.
			mMainActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, id), RC_SHOW_LEADERBOARD);
		} else {
			Log.v(LOG_TAG, "User is disconnected");
		}
	}

	public static void showAchievements()
	{
		Log.v(LOG_TAG, "showAchievements");
		if(!isInited())
		{
			return;
		}
		if (mGoogleApiClient.isConnected()) {
			mMainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_SHOW_ACHIEVEMENTS);
		} else {
			Log.v(LOG_TAG, "User is disconnected");
		}
	}
	
	public static void reportAchievements(String id, int value)
	{
		Log.v(LOG_TAG, "ReportAchievements: [id=" + id + "] [value=" + value + "]");
		if(!isInited())
		{
			return;
		}
		if(mGoogleApiClient.isConnected())
		{
			// Sets the completed step count of an incremental achievement. If the client is
			// disconnected, the value is dropped without logging.
			Games.Achievements.setSteps(mGoogleApiClient, id, value);
		}
	}
	
	/* GoogleApiClient.ConnectionCallbacks implementation */
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.v(LOG_TAG, "User is successfully logged in");
		if(mReceiverName != null && !mReceiverName.isEmpty())
		{
			// Unity is notified only when a receiver name was given; the message payload is empty.
			UnityPlayer.UnitySendMessage(mReceiverName, GooglePlayGamesServiceCallbackMethods.LOGIN_SUCCESS, "");
		}
	}
	@Override
	public void onConnectionSuspended(int cause) {
		Log.v(LOG_TAG, "onConnectionSuspended(): ");
		// Reconnects straight away instead of waiting for a new login call.
		mGoogleApiClient.connect();
	}
	
	/* GoogleApiClient.OnConnectionFailedListener implementation */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.v(LOG_TAG, "User login failed with [id=" + connectionResult.getErrorCode() + "] and [message=" + connectionResult.toString() + "]");
		
		if (mResolvingConnectionFailure)
		{
			Log.v(LOG_TAG, "onConnectionFailed(): already resolving");
		}
		else
		{
			// For a non-forced login with AUTO_SIGNIN_ENABLED false, the stored auto sign-in flag
			// must be true to go on. Otherwise failure is reported and no UI is shown.
			if (!mForceLogin)
			{
				// Check if we need auto sign in
				if (!isNeedAutoSignIn() && !AUTO_SIGNIN_ENABLED)
				{
					Log.v(LOG_TAG, "onConnectionFailed(): auto sign in was disabled, skip resolving.");
					if(mReceiverName != null && !mReceiverName.isEmpty())
					{
						UnityPlayer.UnitySendMessage(mReceiverName, GooglePlayGamesServiceCallbackMethods.LOGIN_FAILED, "");
					}
					return;
				}
				else
				{
					Log.v(LOG_TAG, "onConnectionFailed(): auto sign in was enabled.");
				}
			}
			// Reset so that the failure that follows the resolution flow takes the non-forced
			// path.
			mForceLogin = false;
			
			if (connectionResult.hasResolution()) {
				mResolvingConnectionFailure = true;
				try {
					Log.v(LOG_TAG, "onConnectionFailed(): try resolve");
					// Its result returns through processActivityResult under RC_SIGN_IN, which
					// reconnects on RESULT_OK.
					connectionResult.startResolutionForResult(mMainActivity, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					// The resolution could not start, so the code retries the connection and
					// clears the flag so a later failure can try again.
					mGoogleApiClient.connect();
					mResolvingConnectionFailure = false;
				}
			}
			else
			{
				// With no resolution available, auto sign-in is turned off for later non-forced
				// logins and failure is reported.
				setNeedAutoSignIn(false);
				if(mReceiverName != null && !mReceiverName.isEmpty())
				{
					UnityPlayer.UnitySendMessage(mReceiverName, GooglePlayGamesServiceCallbackMethods.LOGIN_FAILED, "");
				}
			}
		}
	}
	
	/**
	 * Returns false on every path, so callers cannot use the result to tell whether the request
	 * code was handled.
	 */
	public static boolean processActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(!isInited())
		{
			return false;
		}
			
		switch (requestCode)
		{
			case RC_SHOW_ACHIEVEMENTS:
			{
				// Falls through to the leaderboard case, so both screens get the same reconnect
				// handling.
				Log.v(LOG_TAG, "ProcessActivityResult():RC_SHOW_ACHIEVEMENTS resultCode == " + resultCode);
				// falls through to the leaderboard handling
			}
			case RC_SHOW_LEADERBOARD:
			{
				Log.v(LOG_TAG, "ProcessActivityResult():RC_SHOW_LEADERBOARD resultCode == " + resultCode);
				// The Games UI returned RESULT_RECONNECT_REQUIRED. Unity gets LOGOUT and the
				// client is disconnected, but the explicit sign-out flag is left unchanged.
				if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				{
					if(mReceiverName != null && !mReceiverName.isEmpty())
					{
						UnityPlayer.UnitySendMessage(mReceiverName, GooglePlayGamesServiceCallbackMethods.LOGOUT, "");
					}
					if (mGoogleApiClient.isConnected())
					{
						Log.v(LOG_TAG, "disconnect");
						mGoogleApiClient.disconnect();
					}
				}
				break;
			}
			case RC_SIGN_IN:
			{
				Log.v(LOG_TAG, "ProcessActivityResult():RC_SIGN_IN resultCode == " + resultCode);
				
				if (resultCode == Activity.RESULT_OK)
				{
					Log.v(LOG_TAG, "ProcessActivityResult(): get RESULT_OK");
					// The user finished resolution, so the code connects again, which fires
					// onConnected or onConnectionFailed.
					mGoogleApiClient.connect();
				}
				else
				{	 
					if(mReceiverName != null && !mReceiverName.isEmpty())
					{
						UnityPlayer.UnitySendMessage(mReceiverName, GooglePlayGamesServiceCallbackMethods.LOGIN_FAILED, "");
					}
				}
				// Cleared for both outcomes so a later failure can start a new resolution.
				mResolvingConnectionFailure = false;
				return false;
			}
		}
		return false;
	}
	
	
	/**
	 * Guard for every public operation: true only after init built the client without an
	 * exception.
	 */
	private static boolean isInited()
	{
		if(!mServiceAvailable)
		{
			// Service was disabled with exception.
			return false;
		}
		if (mInstance == null || mGoogleApiClient == null)
		{
			Log.v(LOG_TAG,"Service is not inited yet!");
			return false;
		}
		return true;
	}	
	
	private static boolean isExplicitSignOut()
	{
		// Before init there is no activity, so no stored sign-out is reported.
		if (mMainActivity != null)
		{
			SharedPreferences settings = mMainActivity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	        return settings.getBoolean(EXPLICIT_SIGN_OUT_KEY, false);		
		}
		else
		{
			return false;
		}
	}
	
	private static void setExplicitSignOut(boolean flag)
	{
		if (mMainActivity != null)
		{
			// Save user state
	        SharedPreferences settings = mMainActivity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean(EXPLICIT_SIGN_OUT_KEY, flag);
	        // apply writes to disk in the background, but later reads through the same preferences
	        // see the new value at once.
	        editor.apply();
		}
	}
	
	private static boolean isNeedAutoSignIn()
	{
		if (mMainActivity != null)
		{
			SharedPreferences settings = mMainActivity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	        // Defaults to false when the key has never been written.
	        return settings.getBoolean(AUTO_SIGN_IN_KEY, false);		
		}
		else
		{
			return false;
		}
	}
	
	private static void setNeedAutoSignIn(boolean flag)
	{
		if (mMainActivity != null)
		{
			// Save user state
	        SharedPreferences settings = mMainActivity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean(AUTO_SIGN_IN_KEY, flag);
	        editor.apply();
		}	
	}
}
