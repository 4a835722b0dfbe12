/*
 * Receives the Play Store install-referrer broadcast, URL-decodes its referrer extra and keeps it
 * in static state so it can be handed to a Unity game object. Delivery happens from whichever side
 * arrives second: onReceive pushes the value if a receiver name is already registered, and
 * RequestInstallInfo pushes a value stored earlier once the name arrives. Both paths go through
 * sendInstallInfo, which sends only when both strings are non-empty.
 */
package com.cymeza.deviceinfo.installTacking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cymeza.deviceinfo.DeviceInfoCallbackMethods;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;

public class InstalTrackingReceiver extends BroadcastReceiver {

    private static final String ActionName = "com.android.vending.INSTALL_REFERRER";
    private static final String ReferrerKey = "referrer";
    private static final String TAG = "InstalTrackingReceiver";

    private static String _installInfo;
    private static String _receiverName;

    public static void RequestInstallInfo(String receiverName) {
        _receiverName = receiverName;
        // Sends now if a referrer was already stored; otherwise the send happens later from
        // onReceive.
        sendInstallInfo(_installInfo);
    }

    @Override
    public void onReceive(Context context, Intent info) {
        if(info == null || !ActionName.equals(info.getAction()))
            return;

        try {
            String rawReferrer = info.getStringExtra(ReferrerKey);

            if (rawReferrer != null && !rawReferrer.isEmpty()) {
                // Turns %xx escapes and '+' into characters; a malformed escape throws
                // IllegalArgumentException, which the catch below logs.
                _installInfo = URLDecoder.decode(rawReferrer, "UTF-8");
                Log.i(TAG, "Received referrer =  " + _installInfo);
                sendInstallInfo(_installInfo);
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    private static void sendInstallInfo(String installInfo) {
        if(installInfo != null && !installInfo.isEmpty() && _receiverName != null && !_receiverName.isEmpty()) {
            UnityPlayer.UnitySendMessage(InstalTrackingReceiver._receiverName, DeviceInfoCallbackMethods.INSTALL_INFO_RECEIVED, installInfo);
        }
    }
}
