/*
 * Announcement piece whose content is a file path; it opens the file and gives the player the
 * file's descriptor.
 */
package com.draririx.talkingclock.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;

/**
 * Plays a file given by its absolute path.
 */
public class AudioSpokenEntityFilePart extends AudioSpokenEntityPart {
    public AudioSpokenEntityFilePart(long periodId, String path, int customVolume) {
        super(periodId, path, customVolume);
    }

    @Override
    public void setAsMediaPlayerDataSource(Context context, MediaPlayer player) throws Exception {
        FileInputStream fis = new FileInputStream(getContent());
        player.setDataSource(fis.getFD());
        // The player no longer needs the stream once setDataSource returns, so it is closed here.
        fis.close();
    }
}
