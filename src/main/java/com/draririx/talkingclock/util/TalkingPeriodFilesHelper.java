/*
 * Manages the audio files that talking periods use for their custom sounds, which live in a
 * "custom_sounds" folder under the app's private files directory. The per-period remove methods
 * delete a file only when that slot of the TalkingPeriod is set to CUSTOM and has a non-empty
 * path. removeUnusedSoundFiles cleans up the folder: it lists every file there, reads every path
 * still referenced by the three custom-sound columns of the talking periods table, and deletes the
 * files that are not referenced. Every deletion goes through tryToRemoveFile, which ignores the
 * outcome.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.entity.TalkingPeriod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TalkingPeriodFilesHelper {
    /**
     * custom_sounds
     */
    public static final String CUSTOM_SOUNDS_DIR = "custom_sounds";
    /**
     * Builds the folder path as a plain string; it points to the same place as
     * getFileStreamPath(CUSTOM_SOUNDS_DIR), and removeUnusedSoundFiles compares stored database
     * paths against strings built from this prefix.
     */
    public static String getCustomSoundsFolderPath(Context context) {
        return context.getFilesDir() + "/" + CUSTOM_SOUNDS_DIR;
    }

    /**
     * Creates the custom sounds folder if it does not exist yet.
     */
    public static void ensureCustomSoundsFolderExists(Context context) {
        File soundsDir = context.getFileStreamPath(CUSTOM_SOUNDS_DIR);
        // Whether mkdir succeeds is not checked, so callers cannot rely on the folder existing
        // after this returns.
        if (!soundsDir.exists()) {
            soundsDir.mkdir();
        }
    }

    /**
     * Does nothing unless the pre-talking type is CUSTOM and its stored path is non-empty, so a
     * non-custom setting never touches a file path that might still be stored on the period.
     */
    public static void removePreTalkingTypeFile(Context context, TalkingPeriod talkingPeriod) {
        // try to delete file if needed
        if (TalkingPeriod.PreTalkingType.CUSTOM.equals(talkingPeriod.getPreTalkingType())
                && !TextUtils.isEmpty(talkingPeriod.getPreTalkingTypeCustomUri())) {
            tryToRemoveFile(talkingPeriod.getPreTalkingTypeCustomUri());
        }
    }

    /**
     * Gated on the additional talking type being CUSTOM; the file it deletes is the one at
     * getTalkingTypeAudioFilePath.
     */
    public static void removeAdditionalTalkingTypeFile(Context context, TalkingPeriod talkingPeriod) {
        // try to delete file if needed
        if (TalkingPeriod.AdditionalTalkingType.CUSTOM.equals(talkingPeriod.getAdditionalTalkingType())
                && !TextUtils.isEmpty(talkingPeriod.getTalkingTypeAudioFilePath())) {
            tryToRemoveFile(talkingPeriod.getTalkingTypeAudioFilePath());
        }
    }

    /**
     * Same pattern for the end event: the file is deleted only when the end event is CUSTOM and
     * has a non-empty audio path.
     */
    public static void removeEndEventFile(Context context, TalkingPeriod talkingPeriod) {
        // try to delete file if needed
        if (TalkingPeriod.EndEvent.CUSTOM.equals(talkingPeriod.getEndEvent())
                && !TextUtils.isEmpty(talkingPeriod.getEndEventAudioFilePath())) {
            tryToRemoveFile(talkingPeriod.getEndEventAudioFilePath());
        }
    }

    /**
     * try to delete file, no need to wait for result or show errors
     */
    private static void tryToRemoveFile(String path) {
        // The path is used as stored, with no check that it lies inside the custom sounds folder;
        // a missing file is skipped and the boolean from delete is discarded.
        File customFile = new File(path);
        if (customFile.exists()) {
            customFile.delete();
        }
    }

    /**
     * Runs the three removals one after another; each one checks its own slot, so a period with
     * only one custom sound loses only that file.
     */
    public static void removeTalkingPeriodFiles(Context context, TalkingPeriod talkingPeriod) {
        removePreTalkingTypeFile(context, talkingPeriod);
        removeAdditionalTalkingTypeFile(context, talkingPeriod);
        removeEndEventFile(context, talkingPeriod);
    }

    /**
     * Deletes files in the custom sounds folder that no talking period refers to.
     */
    public static void removeUnusedSoundFiles(Context appContext) {
        // Any failure, including one in the database queries, is caught here; deletion happens
        // only at the very end, so a failed query leaves every file in place.
        try {
            File soundsDir = appContext.getFileStreamPath(CUSTOM_SOUNDS_DIR);
            // File names from list() are joined to this string prefix, so a file is kept only if
            // some stored path equals exactly this prefix plus "/" plus its name.
            String soundsDirPath = getCustomSoundsFolderPath(appContext);

            //if folder exists
            if (soundsDir.exists()) {
                // list() returns null when the path is not a directory or cannot be read, and that
                // case is skipped below.
                String[] savedFiles = soundsDir.list();
                if (savedFiles != null) {
                    //put all saved files to list
                    List<String> savedFilesList = new ArrayList<>();
                    for (int i = 0; i < savedFiles.length; i++) {
                        // For example, a file "a.mp3" becomes "<filesDir>/custom_sounds/a.mp3",
                        // which is the exact form a database path must have to protect it.
                        savedFilesList.add(soundsDirPath + "/" + savedFiles[i]);
                    }

                    //put all paths that are used to another list
                    List<String> usedFilesList = new ArrayList<>();

                    // One cursor variable is reused for all three queries, and each cursor is
                    // closed before the variable is reassigned.
                    Cursor c;
                    //get paths for pre talking period
                    c = DbHelper.getDbHelper(appContext)
                            .getDb()
                            .query("talking_item_periods_table", new String[]{"pre_talking_type_custom_uri"},
                                    "pre_talking_type LIKE '" + TalkingPeriod.PreTalkingType.CUSTOM.toString() + "'"
                                            + " AND pre_talking_type_custom_uri IS NOT NULL"
                                            + " AND pre_talking_type_custom_uri <> ''",
                                    null, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                usedFilesList.add(c.getString(0));
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                    //get paths for additional talking type
                    c = DbHelper.getDbHelper(appContext)
                            .getDb()
                            .query("talking_item_periods_table", new String[]{"talking_type_audio_file_path"},
                                    "additional_talking_type LIKE '" + TalkingPeriod.AdditionalTalkingType.CUSTOM.toString() + "'"
                                            + " AND talking_type_audio_file_path IS NOT NULL"
                                            + " AND talking_type_audio_file_path <> ''",
                                    null, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                usedFilesList.add(c.getString(0));
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                    //get paths for end event
                    c = DbHelper.getDbHelper(appContext)
                            .getDb()
                            .query("talking_item_periods_table", new String[]{"end_event_audio_file_path"},
                                    "end_event LIKE '" + TalkingPeriod.EndEvent.CUSTOM.toString() + "'"
                                            + " AND end_event_audio_file_path IS NOT NULL"
                                            + " AND end_event_audio_file_path <> ''",
                                    null, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                usedFilesList.add(c.getString(0));
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                    //remove elements from saved file list which exist in used paths
                    int size = usedFilesList.size();
                    for (int i = 0; i < size; i++) {
                        String s = usedFilesList.get(i);
                        if (s != null) {
                            for (int j = 0; j < savedFilesList.size(); j++) {
                                if (s.equals(savedFilesList.get(j))) {
                                    savedFilesList.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    // Whatever is left in the saved list is referenced by no CUSTOM slot and is
                    // deleted.
                    for (int i = 0; i < savedFilesList.size(); i++) {
                        tryToRemoveFile(savedFilesList.get(i));
                    }
                }
            }

        } catch (Throwable e) {
            // The error is only printed; the caller is not told that the cleanup failed or was
            // partial.
            e.printStackTrace();
        }
    }
}
