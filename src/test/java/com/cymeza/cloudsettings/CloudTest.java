/*
 * Drives the cloud-backed settings store through one process-wide course under Robolectric. Values
 * written through the static setters are not reported by IsExist until Save. After Save they read
 * back, and the platform backup service is told that data changed. Deleting one key, and then
 * every key, is checked against the getters' defaults. A second test checks that the backup
 * agent's dispatcher registers a helper under the settings key.
 */
package com.cymeza.cloudsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.Context;

import com.cymeza.Game;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /** CloudHelper keeps one editor for the process, so its whole course is one test. */
    @Test
    public void settingsAreSavedBackedUpAndDeleted() {
        Game.start();
        Context context = RuntimeEnvironment.getApplication();
        CloudHelper.SetString("name", "Ann");
        CloudHelper.SetInt("level", 3);
        CloudHelper.SetFloat("volume", 0.5f);
        // Before Save the pending writes are not visible, so IsExist reports false for a key that
        // was just set.
        assertFalse(CloudHelper.IsExist("name"));
        CloudHelper.Save();

        assertEquals("Ann", CloudHelper.GetString("name"));
        assertEquals(3, CloudHelper.GetInt("level"));
        assertEquals(0.5f, CloudHelper.GetFloat("volume"), 0f);
        // Saving also flags the backup service, which the Robolectric shadow records as data
        // changed.
        assertTrue(shadowOf(new BackupManager(context)).isDataChanged());

        // Deleting one key removes only that key once saved; the other keys stay.
        CloudHelper.DeleteKey("name");
        CloudHelper.Save();
        assertFalse(CloudHelper.IsExist("name"));
        assertTrue(CloudHelper.IsExist("level"));

        CloudHelper.DeleteAll();
        // After DeleteAll the getters fall back to their empty defaults: an empty string, 0 and
        // 0f.
        assertEquals("", CloudHelper.GetString("name"));
        assertEquals(0, CloudHelper.GetInt("level"));
        assertEquals(0f, CloudHelper.GetFloat("volume"), 0f);
    }

    @Test
    public void backupAgentRegistersTheSettingsHelper() {
        UnityBackupAgent agent = Robolectric.setupBackupAgent(UnityBackupAgent.class);
        // The helper map is private to the backup dispatcher, so it is read by reflection.
        Map<String, ?> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        assertTrue(helpers.containsKey("unity_cloud_prefs"));
    }
}
