package com.fenvalix.inline.backup;

import android.app.Application;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.app.backup.SharedPreferencesBackupHelper;
import android.preference.PreferenceManager;

import com.fenvalix.inline.LineServiceTest;
import com.fenvalix.inline.context.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Robolectric has no native backup transport, so the file copy itself cannot run here: this checks
 * that the agent Android creates from the manifest hands the file the settings live in to the
 * platform's preferences helper under the app's backup key.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceBackupHelperTest {

	@Test
	public void theAgentBacksUpThePreferencesFileTheSettingsAreWrittenTo() {
		Application app = RuntimeEnvironment.getApplication();
		LineServiceTest.settings(app).setTheme(2);
		assertEquals(PreferenceBackupHelper.class.getName(), app.getApplicationInfo().backupAgentName);

		PreferenceBackupHelper agent = Robolectric.buildBackupAgent(PreferenceBackupHelper.class).create().get();

		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("inline-prefs-backup");
		String[] files = ReflectionHelpers.getField(helper, "mPrefGroups");
		assertArrayEquals(new String[]{PreferenceManager.getDefaultSharedPreferencesName(app)}, files);
		assertEquals(2, app.getSharedPreferences(files[0], Context.MODE_PRIVATE).getInt(Settings.KEY_THEME, 0));
	}
}
