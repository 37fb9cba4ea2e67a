/*
 * Registers the app's preferences file with Android key/value backup, so the platform saves and
 * restores it through one SharedPreferencesBackupHelper filed under a single backup key. onCreate
 * first makes sure the shared AppContext singleton has a context, then wires the helper. onBackup
 * and onRestore only log and hand off to the base class, which passes the data to the registered
 * helper.
 */
package com.fenvalix.inline.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.context.AppContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PreferenceBackupHelper extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    static final String PREFERENCES_BACKUP_KEY = "inline-prefs-backup";
    // The name of the SharedPreferences file
    static final String[] PREFERENCES = {
            "com.fenvalix.inline_preferences"
    };


    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {

        // The agent may be created before anything else has set up AppContext, so init runs only
        // when no context is stored yet.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().init(getApplicationContext());
        }

        // The list holds the single preferences name and is converted to the array form the helper
        // constructor takes.
        List<String> preferenceNames = new ArrayList<>();
        preferenceNames.add(PREFERENCES[0]);

        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                preferenceNames.toArray(new String[preferenceNames.size()]));

        // Restored data is matched to helpers by this key, so renaming it would leave earlier
        // backups without a matching helper.
        addHelper(PREFERENCES_BACKUP_KEY, helper);
    }


    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        Logger.logInfo("Going to back-up data.");
        // The base class passes old and new state through to each registered helper.
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        Logger.logInfo("Going to restore data.");
        super.onRestore(data, appVersionCode, newState);
    }

}
