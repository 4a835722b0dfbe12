/*
 * Stores Unity settings in a private SharedPreferences file and flags that file for Android
 * backup. Initialization must supply the context first, because every read and write uses it and a
 * null context makes GetPreferences throw. Reads go straight to the file. Setters and DeleteKey
 * only stage changes on one shared editor, which is written by Save (which also notifies the
 * backup agent) or by DeleteAll.
 */
package com.cymeza.cloudsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class CloudHelper
{
    /**
     * Also the file name that UnityBackupAgent backs up, so both uses must stay the same.
     */
    public static final String CLOUD_PREF_KEY = "cloud_pref_key";
    private static final String LOG_TAG = "UnityCymezaCloud";
    /**
     * Kept across calls so staged edits pile up until a commit; after a commit the same editor is
     * reused.
     */
    private static SharedPreferences.Editor _editor;
    private static Context _appContext;

    public static void Initialization(Context ctx)
    {
        _appContext = ctx;
    }

    public static boolean IsExist(String key)
    {
        Log.v(LOG_TAG, "isExist: " + key);
        return GetPreferences().contains(key);
    }

    public static String GetString(String key)
    {
        Log.v(LOG_TAG, "GetString: " + key);
        // Missing keys give "", 0.0f or 0, so only IsExist tells absent from stored defaults;
        // staged values that haven't been saved are not visible here.
        return GetPreferences().getString(key, "");
    }

    public static float GetFloat(String key)
    {
        Log.v(LOG_TAG, "GetFloat: " + key);
        return GetPreferences().getFloat(key, 0.0f);
    }

    public static int GetInt(String key)
    {
        Log.v(LOG_TAG, "GetInt: " + key);
        return GetPreferences().getInt(key, 0);
    }

    public static void SetString(String key, String value)
    {
        Log.v(LOG_TAG, "SetString: " + key + " value: " + value);
        GetEditor().putString(key, value);
    }

    public static void SetFloat(String key, float value)
    {
        Log.v(LOG_TAG, "SetFloat: " + key + " value: " + value);
        GetEditor().putFloat(key, value);
    }

    public static void SetInt(String key, int value)
    {
        Log.v(LOG_TAG, "SetInt: " + key + " value: " + value);
        GetEditor().putInt(key, value);
    }

    public static void DeleteAll()
    {
        Log.v(LOG_TAG, "DeleteAll");
        // Commits at once, along with any edits still staged on the shared editor, but unlike Save
        // it doesn't notify backup.
        GetEditor().clear().commit();
    }

    public static void DeleteKey(String key)
    {
        Log.v(LOG_TAG, "DeleteKey: " + key);
        GetEditor().remove(key);
    }

    public static void Save()
    {
        Log.v(LOG_TAG, "Save");

        // Committing first ensures the file already holds the changes when backup is requested.
        GetEditor().commit();
        UnityBackupAgent.pushBackup(_appContext);
    }

    private static SharedPreferences GetPreferences()
    {
        return _appContext.getSharedPreferences(CLOUD_PREF_KEY, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor GetEditor()
    {
        if (_editor == null)
        {
            _editor = GetPreferences().edit();
        }

        return _editor;
    }
}
