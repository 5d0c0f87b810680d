package com.draririx.talkingclock.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {


    /**
     * checks if nightclock is installed
     */
    public static boolean getIsNighttimeClockInstalled(Context context) {
        return getIsPackageInstalled(context, "com.draririx.nightclock");
    }

    /**
     * checks if the pro version is installed
     */
    public static boolean getIsTalkingClockProInstalled(Context context) {
        return getIsPackageInstalled(context, "com.draririx.nightclockpro");
    }

    /**
     * Checks the same package name as getIsNighttimeClockInstalled, so both always give the same
     * result.
     */
    public static boolean getIsTalkingClockFreeInstalled(Context context) {
        return getIsPackageInstalled(context, "com.draririx.nightclock");
    }

    /**
     * verifies if the app with the given package name is installed on this device.
     */
    private static boolean getIsPackageInstalled(Context context, String packageName) {
        boolean installed = true;

        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {

            installed = false;
        }

        return installed;
    }
}
