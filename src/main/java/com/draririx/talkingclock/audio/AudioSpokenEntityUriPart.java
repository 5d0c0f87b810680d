/*
 * Announcement piece whose content is a uri string; it is parsed and handed to the player together
 * with the context, so content uris can be resolved.
 */
package com.draririx.talkingclock.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a sound given by its uri, e.g. a ringtone.
 */
public class AudioSpokenEntityUriPart extends AudioSpokenEntityPart {
    public AudioSpokenEntityUriPart(long periodId, String uri, int customVolume) {
        super(periodId, uri, customVolume);
    }

    @Override
    public void setAsMediaPlayerDataSource(Context context, MediaPlayer player) throws Exception {
        player.setDataSource(context, Uri.parse(getContent()));
    }
}
