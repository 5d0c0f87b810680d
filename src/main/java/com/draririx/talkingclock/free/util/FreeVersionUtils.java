/*
 * Derives a per-device key by appending a fixed suffix to the Android ID and MD5-hashing it. The
 * key is cached in a static field and used to write and read the ad-free purchase flag through
 * PrefsUtils, so both flag methods compute it first.
 */
package com.draririx.talkingclock.free.util;

import android.content.Context;
import android.provider.Settings;

import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.PrefsUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FreeVersionUtils {

	private static String androidId = null;
	
	public static String getAndroidIDHash(Context context) {
		
		// Computed once per process; later calls return the cached hex string whatever context is
		// passed.
		if (androidId==null) {
			androidId =
				Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	
			androidId += "hohoho8872";
			
			// the result is the MD5 hex digest of the salted android id
			try {
				MessageDigest md = java.security.MessageDigest.getInstance("MD5");
				md.update(androidId.getBytes());
				byte[] messageDigest = md.digest();
				
				StringBuffer MD5Hash = new StringBuffer();
				for (int i=0; i<messageDigest.length; i++) {
					String h = Integer.toHexString(0xFF & messageDigest[i]);
					// toHexString drops leading zeros, so byte 0x0A gives "a", which is padded to
					// "0a" to keep the digest at 32 characters.
					while (h.length()<2) { h = "0" + h; }
					MD5Hash.append(h);
				}
				androidId = MD5Hash.toString();
			} catch (NoSuchAlgorithmException ex) {
			}
		}
		
		
		return androidId;
	}

	public static void approveBoughtFullVersion(Context context) {
		
		final String id = getAndroidIDHash(context);
		
		PrefsUtils.setIsAddFreeBought(context, true, id);
		GoogleAnalyticsUtils.logEvent(context, "FULL_VERSION_BOUGHT");
	}
	
	public static boolean isFullVersionBought(Context context) {
		
		// The build with this package name returns false without reading the stored flag.
		if (context.getApplicationContext().getPackageName().equals("com.draririx.talkingclock.free.cn")) {
			return false;
		}
		
		boolean full_version_bought = false;

		String id = getAndroidIDHash(context);
		full_version_bought = PrefsUtils.getIsAddFreeBought(context, id);
		
		if (full_version_bought) {
			return true;
		} else {
			return full_version_bought;
		}
	}
}
