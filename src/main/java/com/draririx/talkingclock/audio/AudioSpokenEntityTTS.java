/*
 * Holds text for text-to-speech together with the locale taken from the language logic. Its
 * MediaPlayer hook sets no data source, so the player is left as it was.
 */
package com.draririx.talkingclock.audio;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class AudioSpokenEntityTTS extends AudioSpokenEntityPart {
    /**
     * Null when the owning entity was built without a language logic.
     */
    @Nullable  final Locale languageLocale;

    public AudioSpokenEntityTTS(final long periodId, @NonNull String strToSpeak,
                                @Nullable final Locale languageLocale, int customVolume) {
        super(periodId, strToSpeak, customVolume);
        this.languageLocale = languageLocale;
    }

    @Override
    public void setAsMediaPlayerDataSource(@NonNull final Context context, @NonNull final MediaPlayer player) throws Exception {

    }

    @Nullable
    public Locale getLanguageLocale() {
        return languageLocale;
    }
}
