package com.draririx.talkingclock.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class CloudSettings {
	private static final String ADM_REGISTRATION_ID_SENT = "adm_registration_id_sent";

	private static final String CLOUD_SETTINGS_PREFS = "cloud_settings_prefs";
	
    /**
     * Uses the application context so the preferences are not bound to a short-lived component.
     */
    private static SharedPreferences getSharedPreferences(Context context){
    	return context
    			.getApplicationContext()
    			.getSharedPreferences(CLOUD_SETTINGS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Check if the device registration id has been marked as sent.
     * 
     * @param context The context to use.
     * @return boolean True if the registration id has been sent.
     */
	public static boolean isAdmRegistrationIdSent(Context context) {
		// False until setAdmRegistrationIdSent has been called on this install.
		return getSharedPreferences(context)
				.getBoolean(ADM_REGISTRATION_ID_SENT, false);	   
	}

	/**
     * Mark the device registration id as sent.
     * 
     * @param context The application/service context.
     */
	public static void setAdmRegistrationIdSent(Context context) {
		// commit writes synchronously, so the flag is stored before this returns; there is no way
		// here to clear it.
		getSharedPreferences(context)
				.edit()
				.putBoolean(ADM_REGISTRATION_ID_SENT, true)
				.commit();	   
	}
}
