package com.draririx.talkingclock.audio.language;

import androidx.annotation.NonNull;

import com.draririx.talkingclock.lib.R;

import java.util.Locale;

/**
 * Reuses the EN logic with the "gb" resource prefix and the British locale.
 */
public class EN_GB extends EN {

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_en_gb;
    }

    @NonNull
    @Override
    public String getLanguagePrefix() {
        // Clip names start with "gb_", so a British copy of every clip EN names must exist.
        return "gb";
    }

    @NonNull
    @Override
    public Locale getLanguageLocale() {
        return new Locale("en", "GB");
    }
}
