/*
 * Collects, in speaking order, the parts of one announcement, and every part carries the same
 * period id and volume. A language logic, when given, supplies a prefix used to build raw resource
 * names and a locale passed to TTS parts. Without a logic, add(...) does nothing, so only URI,
 * file and TTS parts can be collected. Callers append parts and then read the list back through
 * getSpokenEntityParts.
 */
package com.draririx.talkingclock.audio;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draririx.talkingclock.audio.language.generic.LanguageLogic;

import java.util.ArrayList;
import java.util.Locale;

public class AudioSpokenEntity {
    @Nullable private final String languagePrefix;
    @Nullable private final Locale languageLocale;
    private final long periodId;
    private       int  customVolume;

    private final ArrayList<AudioSpokenEntityPart> spokenEntityParts;

    /**
     * Prefix and locale are read once here, and a null logic leaves both null.
     */
    public AudioSpokenEntity(@Nullable final LanguageLogic logic, long periodId, int customVolume) {
        this.languagePrefix = logic != null ? logic.getLanguagePrefix() : null;
        this.languageLocale = logic != null ? logic.getLanguageLocale() : null;
        this.periodId = periodId;
        this.customVolume = customVolume;
        this.spokenEntityParts = new ArrayList<>();
    }

    public AudioSpokenEntity(long periodId, int customVolume) {
        this(null, periodId, customVolume);
    }

    /**
     * Converts the number to decimal text, so 5 with prefix "en" becomes the resource name "en_5".
     */
    public void add(int fileName) {
        add(String.valueOf(fileName));
    }

    /**
     * Skips silently when there is no prefix. Otherwise it joins prefix, underscore and name, so
     * "uhr" under "de" becomes "de_uhr".
     */
    public void add(@NonNull String fileName) {
        if (isFromLanguageResources()) {
            spokenEntityParts.add(new AudioSpokenEntityResourcesPart(periodId, languagePrefix + "_" +  fileName, customVolume));
        }
    }

    @NonNull
    public AudioSpokenEntity addUri(@Nullable String pathStr) {
        // Null or empty input adds nothing but still returns this, so chained calls keep working.
        if (TextUtils.isEmpty(pathStr)) {
            return this;
        }

        spokenEntityParts.add(new AudioSpokenEntityUriPart(periodId, pathStr, customVolume));
        return this;
    }

    @NonNull
    public AudioSpokenEntity addFile(@Nullable final String pathStr) {
        if (TextUtils.isEmpty(pathStr)) {
            return this;
        }
        spokenEntityParts.add(new AudioSpokenEntityFilePart(periodId, pathStr, customVolume));
        return this;
    }

    @NonNull
    public AudioSpokenEntity addTTS(@Nullable final String strToSpeak) {
        if (TextUtils.isEmpty(strToSpeak)) {
            return this;
        }
        spokenEntityParts.add(new AudioSpokenEntityTTS(periodId, strToSpeak, languageLocale, customVolume));
        return this;
    }

    @NonNull
    public ArrayList<AudioSpokenEntityPart> getSpokenEntityParts() {
        // Returns the field itself, so changes a caller makes to the list change this entity.
        return spokenEntityParts;
    }

    private boolean isFromLanguageResources() {
        return !TextUtils.isEmpty(languagePrefix);
    }

    public int getCustomVolume() {
        return customVolume;
    }
}
