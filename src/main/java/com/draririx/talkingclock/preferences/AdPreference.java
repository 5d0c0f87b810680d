/*
 * Preference row whose whole view is a fixed banner layout, in place of the default preference
 * row.
 */
package com.draririx.talkingclock.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draririx.talkingclock.lib.R;

public class AdPreference extends Preference {
	
	public AdPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Inflated with a null parent, so no layout params from the list are applied at inflation.
		return LayoutInflater.from(getContext()).inflate(R.layout.redirect_banner_layout, null);
	}
}
