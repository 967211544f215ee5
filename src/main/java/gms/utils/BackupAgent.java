/*
 * Registers a SharedPreferences backup helper for the file named by the backup-name manifest
 * meta-data entry, the same entry SecureStorage uses to pick its file. With no entry, or when the
 * package lookup fails, no helper is added and nothing is backed up.
 */
package gms.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BackupAgent extends BackupAgentHelper {

    /**
     * Key under which the helper's data sits in the backup set.
     */
    static final String MY_PREFS_BACKUP_KEY = "zenvoro_game_prefs";

    @Override
    public void onCreate() {
        try {
            Bundle metaData = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            String backupName = metaData == null ? "no-value" : metaData.getString("com.zenvoro.backup_name", "no-value");
            if (backupName.compareTo("no-value") != 0) {
                addHelper(MY_PREFS_BACKUP_KEY, new SharedPreferencesBackupHelper(this,
                        backupName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
