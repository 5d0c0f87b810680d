package com.draririx.libs.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.draririx.mobolibs_actionbarsherlock.R;

/**
 * this class introduces some hacks to patch the accessibility service from android
 */
public class AccessibilityHelper {
	/**
	 * set the content description of the navigation up in ActionBar
	 * @param activity activity
	 * @param text text to indicate for navigation up
	 */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	 public final static void setNavigateUpContentDescription(Activity activity, CharSequence text) {
        // The platform home view is tried first; the ActionBarSherlock home view id is the
        // fallback when the platform one is absent.
        View homeIcon = activity.getWindow().getDecorView().findViewById(android.R.id.home);
        if (null == homeIcon) {
        	homeIcon = activity.getWindow().getDecorView().findViewById(R.id.abs__home);
        }
        View parent = null != homeIcon ? (View)homeIcon.getParent() : null;
        if (null != parent) {
            boolean upIsFocusable = false;
            // The grandparent only receives the description when the home view's parent is enabled
            // but not focusable, and only if the grandparent itself can take focus.
            View up = (View)parent.getParent();
            if (up != null &&
                    parent.isEnabled() &&
                    !parent.isFocusable()) {
                up.setContentDescription(up.isFocusable() ? text : null);
                upIsFocusable = up.isFocusable();
            }
            parent.setContentDescription(parent.isFocusable() || upIsFocusable ? text : null);
        }
	 }
}
