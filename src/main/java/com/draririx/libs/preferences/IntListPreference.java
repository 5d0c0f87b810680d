/*
 * Saves the chosen list value as an int in shared preferences and reads it back as a string, so
 * the list still sees string values.
 */
package com.draririx.libs.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose (numeric) value is stored as an int.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Throws NumberFormatException if an entry value is not a decimal int.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// Without this check, an unset key would read back as "0" instead of the default.
		if (!getSharedPreferences().contains(getKey()))
			return defaultReturnValue;
		return String.valueOf(getPersistedInt(0));
	}
}
