/*
 * Mutable holder for one launch's server id, URL and open-from key, serialized to compact JSON for
 * Unity.
 */
package com.cymeza.deviceinfo;

import android.util.Log;

import org.json.JSONObject;

public class LaunchData {
    private static final String Tag = "LaunchData";

    public static final String ServerNoneStr = "-1";

    public static final int ServerNone = -1;

    public int ServerId = ServerNone;
    public String Url;
    public int OpenFromKey;
    public LaunchData() {
    }

    public LaunchData(int serverId, String url, int openFromKey) {
        Set(serverId, url, openFromKey);
    }

    public void Set(int serverId, String url, int openFromKey){
        this.ServerId = serverId;
        this.Url = url;
        this.OpenFromKey = openFromKey;
    }

    public String toJsonStr() {		
				
		String json = null;
		
        try {
			JSONObject messageObject = new JSONObject();
			// ServerNone is left out: ServerId -1, Url "x", key 2 gives {"u":"x","k":2}; a null
			// Url is dropped as well, since JSONObject.put with null removes the key.
			if (ServerId != ServerNone)
				messageObject.put("s", ServerId);
			messageObject.put("u", Url);
			messageObject.put("k", OpenFromKey);
			if (messageObject.length() != 0) {
				json = messageObject.toString();
			}
        }
        catch (Exception e){
				// Serialization errors are logged and leave the result null.
				Log.e(Tag, e.getMessage());
        }
		
        return json;
    }
}
