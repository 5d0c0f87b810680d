/*
 * Plays a part whose content is a raw resource name. At play time it looks up that name in the
 * app's own package and hands the resource's descriptor region to a MediaPlayer.
 */
package com.draririx.talkingclock.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

public class AudioSpokenEntityResourcesPart extends AudioSpokenEntityPart {
    public AudioSpokenEntityResourcesPart(final long periodId, @NonNull String fileName, int customVolume) {
        super(periodId, fileName, customVolume);

    }
    @Override
    public void setAsMediaPlayerDataSource(@NonNull final Context context, @NonNull final MediaPlayer player) throws Exception {
        // getIdentifier returns 0 when no raw resource has this name, and openRawResourceFd then
        // throws.
        final int resId = context.getResources().getIdentifier(getContent(), "raw", context.getApplicationInfo().packageName);

        final AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
        // Offset and length limit playback to this resource's bytes within the shared descriptor.
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
    }
}
