package com.cymeza.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message to a method of a Unity game object. The pairs put in it are sent as one JSON object.
 */
public final class UnityMessage {
    private static final String TAG = "UnityMessage";

    private final String mReceiver;
    private final String mMethod;
    private final JSONObject mData = new JSONObject();

    public UnityMessage(String receiver, String method) {
        mReceiver = receiver;
        mMethod = method;
    }

    public UnityMessage put(String key, Object value) {
        try {
            mData.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return this;
    }

    public void send() {
        sendString(mData.toString());
    }

    public void sendString(String message) {
        UnityPlayer.UnitySendMessage(mReceiver, mMethod, message);
    }
}
