/*
 * Base of one queued announcement piece: it keeps the owning period id, a content string and an
 * optional volume. Each subclass turns the content into a MediaPlayer data source.
 */
package com.draririx.talkingclock.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.draririx.talkingclock.entity.TalkingPeriod;

/**
 * One queued piece of an announcement; a custom volume of -1 means none.
 */
public abstract class AudioSpokenEntityPart {
    private final long periodId;
    private final String content;
    private final int customVolume;

    protected AudioSpokenEntityPart(long periodId, String content, int customVolume) {
        this.periodId = periodId;
        this.content = content;
        this.customVolume = customVolume;
    }

    public long getPeriodId() {
        return periodId;
    }

    public String getContent() {
        return content;
    }

    public int getCustomVolume() {
        return customVolume;
    }

    public boolean isCustomVolumeSet() {
        // Any value other than TalkingPeriod.VOLUME_NONE counts as a custom volume.
        return customVolume != TalkingPeriod.VOLUME_NONE;
    }

    /**
     * Called before the player is prepared; subclasses may throw on a bad path or uri.
     */
    public abstract void setAsMediaPlayerDataSource(Context context, MediaPlayer player) throws Exception;
}
