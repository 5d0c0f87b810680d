/*
 * Keeps at most one partial wake lock in a static field so the CPU keeps running while an alarm
 * sounds. An acquire while a lock is held does nothing, and release clears the field so a later
 * acquire creates a new lock.
 */
package com.draririx.talkingclock.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wake locks held while an alarm goes off.
 */
public class AlarmAlertWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	public static PowerManager.WakeLock createPartialWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmAlertWakeLock");
	}

	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null)
			return;
		sCpuWakeLock = createPartialWakeLock(context);
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
