/*
 * Settings screen built from an XML preference resource. onCreate inflates it and wires listeners
 * that keep summaries current, log analytics events and trigger side effects: a TTS check on
 * language change, a notification refresh, a showcase reset and external intents. The
 * talking-format entry is shown only for some languages and is re-evaluated whenever the language
 * changes. The TTS engine summary is filled in onStart through a lazily created TextToSpeech,
 * which onDestroy shuts down. A purchase result arriving in onActivityResult approves the full
 * version and removes the upgrade entry.
 */
package com.draririx.talkingclock.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.draririx.libs.preferences.IntListPreference;
import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TtsSettingsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends SherlockPreferenceActivity {

/**
 * 10 × 60 × 1000 = 600,000 ms.
 */
public static final int DEFAULT_SNOOZE_DURATION_MILLIS = 10 * 60 * 1000; // 10 minutes
/**
 * Result returned to the caller after the showcase preferences have been wiped.
 */
public static final int RESULT_SHOWCASE_CLEARED = 99;

private CheckBoxPreference playInSilentModePreference;
private CheckBoxPreference useSystemVolumePreference;
private Preference ttsEnginePreference;
/**
 * Created on the first onStart, reused afterwards, and shut down in onDestroy.
 */
private TextToSpeech tts;

private IntListPreference timeStandartPreference;

/**
 * Receives every window focus change forwarded from onWindowFocusChanged.
 */
private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(this);

@SuppressWarnings("deprecation")
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Runs before any logEvent call made below.
	GoogleAnalyticsUtils.initGoogleAnalytics(this);

	// Must come before every findPreference call; the casts that follow assume their keys exist in
	// this resource.
	addPreferencesFromResource(R.xml.settings);

	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setHomeButtonEnabled(true);

	//upgrade to full version button
	Preference upgradeToFullPreference = (Preference) findPreference(getString(R.string.settings_upgrade_to_full_key));
	// The upgrade entry is optional. Its listener is set, and then the entry is removed from the
	// screen right away, so it is not shown.
	if (upgradeToFullPreference != null)
	{
		upgradeToFullPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

		@Override
			public boolean onPreferenceClick(Preference preference) {
				MyApplication.launchUpgradeToFullVersion(SettingsActivity.this);
				// Returning false leaves the click to the default handling.
				return false;
			};
		});
		removeUpgradePreference();
	}

	useSystemVolumePreference = (CheckBoxPreference) findPreference(getString(R.string.settings_volume_use_system_volume_key));
	playInSilentModePreference = (CheckBoxPreference) findPreference(getString(R.string.settings_volume_play_in_silent_vibrate_mode_key));

	timeStandartPreference = (IntListPreference) findPreference(getString(R.string.settings_time_display_modes_list_key));
	timeStandartPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The new value is looked up as a string to find its index, and the summary is set to
			// the matching entry; returning true lets the value be stored.
			int index = timeStandartPreference.findIndexOfValue(String.valueOf(newValue));
			timeStandartPreference.setSummary(timeStandartPreference.getEntries()[index]);
			return true;
		}
	});

	useSystemVolumePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			// Only acts while silent-mode play is checked. It then becomes the inverse of the new
			// value. Example: silent checked and system volume turned on gives setChecked(false);
			// turning system volume off keeps it checked.
			if(playInSilentModePreference.isChecked())
				playInSilentModePreference.setChecked(!(Boolean) newValue);

			return true;
		}
	});

	final ListPreference talkingFormatTimePreference = (ListPreference) findPreference(getString(R.string.settings_talking_format_time_key));
	talkingFormatTimePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			int index = talkingFormatTimePreference.findIndexOfValue(String.valueOf(newValue));
			talkingFormatTimePreference.setSummary(talkingFormatTimePreference.getEntries()[index]);
			return true;
		}
	});

	//language
	final ListPreference languagePreference = (ListPreference) findPreference(getString(R.string.settings_language_key));
	languagePreference.setSummary(languagePreference.getEntry());
	languagePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			int index = languagePreference.findIndexOfValue(String.valueOf(newValue));
			languagePreference.setSummary(languagePreference.getEntries()[index]);

			Map <String, String> eventData = new HashMap <String, String>();
			// The code array is indexed in parallel with the entries; if the lookup fails, the
			// event is logged without a language code.
			try {
				eventData.put("LANGUAGE_CODE", getResources().getStringArray(R.array.settings_language_array_codes)[index]);
			} catch (Exception e) {
				// nothing
			}
			GoogleAnalyticsUtils.logEvent(SettingsActivity.this, "SETTINGS_LANGUAGE_CHANGED", eventData);

			// Stays 0 if newValue does not parse as an integer.
			int language = 0;
			try {
				language = Integer.valueOf((String) newValue);
			} catch (Exception e) {
				// nothing
			}
			// The TTS check runs only when the talking-period data reports that TTS is in use.
			boolean isTtsUsed = new TalkingPeriodDao().getIsTtsUsed(DbHelper.getDbHelper(getApplicationContext()));

			if (isTtsUsed)
				TtsSettingsHelper.chceckTts(SettingsActivity.this, language, false);

			// The new language is passed explicitly because the preference has not been stored yet
			// when this listener runs.
			refreshTalkingFormatTimePreference(talkingFormatTimePreference, language);
			return true;
		}
	});
	// Initial visibility of the talking-format entry follows the stored language.
	refreshTalkingFormatTimePreference(talkingFormatTimePreference, PrefsUtils.getLanguageId(this));

	ttsEnginePreference = findPreference(getString(R.string.settings_tts_engine_key));
	// The engine entry is optional. Its click opens the system TTS settings by action name; any
	// failure is swallowed, and the click is still reported as handled.
	if(ttsEnginePreference != null)
		ttsEnginePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				try {
					Intent intent = new Intent();
					intent.setAction("com.android.settings.TTS_SETTINGS");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Throwable t) {  }

				return true;
			}
		});

	//Notifications
	final ListPreference notificationPreference = (ListPreference) findPreference(getString(R.string.settings_notification_key));
	notificationPreference.setSummary(notificationPreference.getEntry());
	notificationPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			int index = notificationPreference.findIndexOfValue(String.valueOf(newValue));
			notificationPreference.setSummary(notificationPreference.getEntries()[index]);

			// Entry values must be numeric strings, because they are parsed with Integer.parseInt.
			PrefsUtils.setNotificationPriorityAndRefreshNotification(SettingsActivity.this, Integer.parseInt((String) newValue));

			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("NOTIFICATION_PRIORITY", (String) newValue);
			GoogleAnalyticsUtils.logEvent(SettingsActivity.this, "SETTINGS_NOTIFICATION_CHANGED", eventData);
			return true;
		}
	});

	Preference showcaseClearPreference = findPreference(getString(R.string.settings_showcase_clear_key));
	showcaseClearPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			builder.setTitle(R.string.settings_showcase_clear_title);
			builder.setMessage(R.string.settings_showcase_clear_text);
			builder.setNegativeButton(R.string.generic_cancel, null);
			builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears only the separate "showcase_internal" preferences file; commit writes
					// synchronously.
					SharedPreferences prefs = getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
					prefs.edit().clear().commit();
					// Set only when the user confirms with OK; cancelling leaves the result
					// unchanged.
					setResult(RESULT_SHOWCASE_CLEARED);
				}
			});
			builder.show();
			return true;
		}
	});

	/** Buy full version on official google play store */
	Preference buyFullPreference = (Preference) findPreference(getString(R.string.settings_buy_full_key));
	buyFullPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			DemoVersionUtils.goToGooglePlayStoreToBuyFullVersion(SettingsActivity.this);
			return false;
		}
	});
	// The buy entry stays only for demo builds. With the base isDemo returning false, it is
	// removed unless a subclass overrides isDemo.
	if(!MyApplication.isDemo(this))
	{
		PreferenceCategory aboutCategory = (PreferenceCategory) findPreference(getString(R.string.settings_category_about_key));
		aboutCategory.removePreference(buyFullPreference);
	}

	/** Version title: app name and version name */
	Preference versionPreference = findPreference(getString(R.string.settings_version_key));
	try {
		// The title combines the app name and versionName; if the package lookup fails, the title
		// from the XML stays.
		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		String installedApp = getString(R.string.app_name);
		versionPreference.setTitle(getString(R.string.settings_version_title, installedApp, pInfo.versionName));
	} catch (PackageManager.NameNotFoundException e) {}

	versionPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			try {
				// Opens the website through a view intent; any failure is ignored.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.talkclockmaker.example")));
			} catch (Throwable t) {}
			return false;
		}
	});

	// Logged only on a fresh start, not when the activity is recreated from saved state.
	if (savedInstanceState == null) {
		GoogleAnalyticsUtils.logEvent(this, "ENTER_SETTINGS");
	}
}

@Override
protected void onStart() {
	super.onStart();

	// Refreshing in onStart updates the summary after returning from the system TTS settings.
	refreshTTSEnginePreferenceSummary();
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Releases the engine bound in refreshTTSEnginePreferenceSummary.
	if(tts != null)
		tts.shutdown();
}

@Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);

	activityGoesForegroundHelper.onWindowFocusChanged(hasFocus);
}

// Talking format is only offered for Polish (LANGUAGE_PL) and Russian (LANGUAGE_RU)
private void refreshTalkingFormatTimePreference(final ListPreference talkingFormatTimePreference, int language)
{
	// The entry and value arrays are swapped for the language. Any other language removes the
	// preference from the screen.
	if(language == AudioHelper.LANGUAGE_PL || language == AudioHelper.LANGUAGE_RU)
	{
		if(language == AudioHelper.LANGUAGE_PL)
		{
			talkingFormatTimePreference.setEntries(R.array.talking_format_time_array_pl);
			talkingFormatTimePreference.setEntryValues(R.array.talking_format_time_values_array_pl);
		}
		else if(language == AudioHelper.LANGUAGE_RU)
		{
			talkingFormatTimePreference.setEntries(R.array.talking_format_time_array_ru);
			talkingFormatTimePreference.setEntryValues(R.array.talking_format_time_values_array_ru);
		}

		// Clamps a stored format that is out of range. Example: if the stored type is 3 and the
		// new value array holds 2 items, index 0 is selected.
		int currentTalkingFormatType = PrefsUtils.getTalkingFormatType(this);
		if(talkingFormatTimePreference.getEntryValues() != null
				&& currentTalkingFormatType >= talkingFormatTimePreference.getEntryValues().length)
			talkingFormatTimePreference.setValueIndex(0);

		talkingFormatTimePreference.setSummary(talkingFormatTimePreference.getEntry());
		// Re-added because an earlier call may have removed it; order 2 fixes its position on the
		// screen.
		getPreferenceScreen().addPreference(talkingFormatTimePreference);
		talkingFormatTimePreference.setOrder(2);
	} else {
		getPreferenceScreen().removePreference(talkingFormatTimePreference);
	}
	// Runs on every call, so the time-display summary also gets set on the first load.
	timeStandartPreference.setSummary(timeStandartPreference.getEntry());
}

private void refreshTTSEnginePreferenceSummary()
{
	if(ttsEnginePreference != null)
	{
		// TextToSpeech initialises asynchronously, so the first summary is set in onInit and
		// cleared if init fails. Later calls read the default engine directly.
		if(tts == null)
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						ttsEnginePreference.setSummary(
							Utils.getTTSEngineName(SettingsActivity.this, tts.getDefaultEngine()));
					}
					else
						ttsEnginePreference.setSummary(null);
				}
		});
		else
			ttsEnginePreference.setSummary(
				Utils.getTTSEngineName(this, tts.getDefaultEngine()));
	}
}

@Override
public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	boolean handled = false;
	switch (item.getItemId()) {
		// The action-bar home button behaves like back.
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);

	}
	return handled;
}

private void removeUpgradePreference()
{
	// Looks the entry up again by key and is null-safe, so repeated calls, as from
	// onActivityResult, do nothing once it is gone.
	Preference upgradeToFullPreference = (Preference) findPreference(getString(R.string.settings_upgrade_to_full_key));
	if (upgradeToFullPreference != null)
	{
		PreferenceScreen mainPreferenceScreen = getPreferenceScreen();
		mainPreferenceScreen.removePreference(upgradeToFullPreference);
	}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	//Here: data contains purchase response info
	if(requestCode == MyApplication.BUY_ADD_FREE_REQUEST_CODE && data != null)
	{
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// On RESULT_OK, non-null purchase data must parse as JSON. A parse failure is caught and
		// skips both the approval and the removal; null data lets approval proceed.
		if (resultCode == RESULT_OK) {
			try {
				if(purchaseData != null)
				{
					JSONObject jo = new JSONObject(purchaseData);
				}
				MyApplication.approveBoughtFullVersion(MyApplication.getAppContext());

				removeUpgradePreference();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

}
