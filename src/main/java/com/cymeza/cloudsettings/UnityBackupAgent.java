/*
 * Lets Android's backup service save and restore the settings file that CloudHelper writes.
 * onCreate registers a SharedPreferencesBackupHelper for that file under a fixed key. pushBackup
 * tells BackupManager the data changed so that a backup is scheduled.
 */
package com.cymeza.cloudsettings;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.util.Log;

public class UnityBackupAgent extends BackupAgentHelper
{
    private static final String PREFS_BACKUP_KEY = "unity_cloud_prefs";
    private static final String LOG_TAG = "UnityCymezaCloud";

    @Override
    public void onCreate()
    {
        Log.v(LOG_TAG, "Adding backupAgent");

        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, CloudHelper.CLOUD_PREF_KEY);
        addHelper(PREFS_BACKUP_KEY, helper);
    }

    public static void pushBackup(Context context)
    {
        Log.v(LOG_TAG, "BackupManager.dataChanged");

        BackupManager bm = new BackupManager(context);
        bm.dataChanged();
    }
}
