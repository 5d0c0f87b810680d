package com.draririx.talkingclock.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.util.PrefsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MyBackupAgent extends BackupAgentHelper {
    /**
     * Guards the database file while it is copied for backup and restore; other database writers
     * must hold it too for the copy to stay consistent.
     */
    public static final Object sDataLock = new Object();

    // A key to uniquely identify the set of backup data
    private static final String PREFS_BACKUP_KEY = "prefs";
    private static final String DB_BACKUP_KEY = "db";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        // Backs up the default preferences file (<package>_preferences) together with the
        // "showcase_internal" file under one key.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences", "showcase_internal");
        addHelper(PREFS_BACKUP_KEY, helper);

        // FileBackupHelper only reads from the files dir, so the database is copied there before
        // backup.
        FileBackupHelper helper2 = new FileBackupHelper(this, "database.db");
        addHelper(DB_BACKUP_KEY, helper2);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        // getFilesDir() is for internal storage only
        File dbFilesCopy = new File(getFilesDir(), "database.db");
        // Removes a stale copy so the backup never uploads an old database.
        if(dbFilesCopy.exists())
            dbFilesCopy.delete();

        // This creates the file if it doesn't exist.
        FileOutputStream fos = openFileOutput("database.db", MODE_PRIVATE);
        // Only creates the empty target file; the content is copied below.
        fos.close();

        File oldFile = getDatabasePath("database.db");
        try {
            synchronized (sDataLock) {
                copyFile(oldFile, dbFilesCopy);
            }

        } catch (IOException e) {
            // A failed copy fails the backup run, so the empty or partial file is neither uploaded
            // over the last good backup nor left in the files dir.
            dbFilesCopy.delete();
            throw e;
        }

        // The helpers read the copy here; it is deleted afterwards so it does not sit in the files
        // dir.
        super.onBackup(oldState, data, newState);
        if(dbFilesCopy.exists())
            dbFilesCopy.delete();

    }

    private static final String TAG = "MyBackupAgentHelper";

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        try {
        //Skip restoring data that was backed up by a newer version of the app

            if (this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode < appVersionCode)
                return;
        } catch (Exception e) {
        }

        // Read before restoring so a change of the master switch caused by the restored
        // preferences can be detected.
        boolean oldMasterSwitchState = PrefsUtils.isMasterSwitchEnabled(this);

        // Restores the preferences and writes the database copy into the files dir, not into the
        // database path.
        super.onRestore(data, appVersionCode, newState);

        //get the database path, in case we need to re-create it
        File dt = getDatabasePath("database.db");
        // The database directory may not exist on a fresh install, and copying into it needs it.
        File dtp = dt.getParentFile();
        if (!dtp.exists()) {
            if (dtp.mkdirs()) {
            } else {
            }
        }

        //the restored backup file is in the regular files dir
        final File oldFile = new File(getFilesDir(), "database.db");
        // The open database is closed before being overwritten so the helper does not keep using
        // the replaced file.
        synchronized (sDataLock) {
            //if there is no current db, create it
            if (!dt.exists()) {
                try {
                    dt.createNewFile();
                } catch (IOException e) {
                    // On failure the method returns early; the database is not reopened and the
                    // restored copy is left in place.
                    return;
                }
            } else
                DbHelper.getDbHelper(this).close();
            try {
                copyFile(oldFile, dt);
            } catch (IOException e) {
                // Without a restored copy the restore still goes on: the helper is reopened and the
                // restored preferences are applied below.
            }
        }

        // Reopens the helper on the newly copied file, or on the one in place if none was copied.
        DbHelper.getDbHelper(this).reopen();

        boolean newMasterSwitchState = PrefsUtils.isMasterSwitchEnabled(this);
        // Run after the restore so that both switch states reflect the restored preferences.
        DemoVersionUtils.updateSessionStartMillisIfMasterSwitchStateChanged(this, oldMasterSwitchState, newMasterSwitchState);

        MainActivity.onMasterSwitchCheckChangedRemotely(this, oldMasterSwitchState, newMasterSwitchState, true, true);

        //everything is restored now delete the separate backup file
        oldFile.delete();

    }

    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // The streams are not kept, and their channels are closed in finally even when the
            // transfer throws.
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // A single transferTo call may copy fewer bytes than requested, and its return value
            // is not checked.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
}
