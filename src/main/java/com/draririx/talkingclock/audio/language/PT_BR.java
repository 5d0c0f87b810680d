/*
 * Reuses all Portuguese phrasing from PT unchanged and overrides only the settings name resource,
 * the br prefix and the Brazilian locale.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.lib.R;

import java.util.Locale;

/**
 * Language logic for Portuguese language in Brazil.
 */
public class PT_BR extends PT {

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_pt_br;
    }

    @Override
    public String getLanguagePrefix() {
        return "br";
    }

    @Override
    public Locale getLanguageLocale() {
        return new Locale("pt", "BR");
    }
}
