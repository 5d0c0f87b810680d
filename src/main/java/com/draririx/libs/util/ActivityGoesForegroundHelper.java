package com.draririx.libs.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * A helper class that allows you to determine whether an application goes foreground or
 * goes background from the last onStop() of the top level activity.
 */
public abstract class ActivityGoesForegroundHelper {
	/**
	 * Counters and flags are static, so every helper instance in the process shares one
	 * started-activity count.
	 */
	private static final String TAG = ActivityGoesForegroundHelper.class.getSimpleName();
	
	private static boolean isAppWentToBg = false;
	private static boolean isWindowFocused = false;
	private static int startedActivitiesCount = 0;
	
	protected abstract void onAppGoesBackground(Context appContext);
	protected abstract void onAppGoesForeground(Context appContext);
	
	private Context mContext;
	
	public ActivityGoesForegroundHelper(Context context) {
		this.mContext = context;
	}
	
	public void onStart() {
        // Foreground is reported only after a background was recorded and no other activity is
        // started yet, so moving between activities reports nothing.
        if (isAppWentToBg) {
            isAppWentToBg = false;

            if (startedActivitiesCount == 0) {
                appGoesForeground();
            }
        }
        startedActivitiesCount++;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStop() {
		// The count drops before the check, so the last stopped activity sees zero.
		startedActivitiesCount--;
        boolean isChangingConfigurations = false;
        boolean isFinishing = false;
        if (mContext instanceof Activity) {
        	isFinishing = ((Activity)mContext).isFinishing();
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		isChangingConfigurations = ((Activity)mContext).isChangingConfigurations();
        	}
        }
        
		// onStop() of top activity is called. we should determine whether the application goes into background
        if (!isChangingConfigurations &&
        		!isWindowFocused &&
        		!isFinishing) {
            isAppWentToBg = true;
            if (startedActivitiesCount == 0) {
            	appGoesBackground();
            }
        }
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Must be forwarded from each activity, or a focused window is never seen as unfocused.
		isWindowFocused = hasFocus;
	}
	
	private void appGoesForeground() {
		onAppGoesForeground(mContext);
	}
	
	private void appGoesBackground() {
		onAppGoesBackground(mContext);
	}
}
