/*
 * Collects small Android helpers for platform version checks, toasts, input errors and the soft
 * keyboard. It also converts dip and sp units to pixels, reads the pressed state, checks network
 * connectivity and looks up a text-to-speech engine's label.
 */
package com.draririx.libs.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class Utils {
    public static boolean isHoneycombOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    public static boolean isICSOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
    public static void showToast(Context context, int stringId) {
    	// Uses the application context so the toast keeps no reference to the caller's activity or
    	// view.
    	Toast.makeText(context.getApplicationContext(), context.getString(stringId), Toast.LENGTH_SHORT).show();
    }
    
    public static void showToast(Context context, String message) {
    	Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    public static void setViewError(TextView textView, int errorResId) {
    	setViewError(textView, textView.getContext().getString(errorResId));
    }
    
    public static void setViewError(TextView textView, CharSequence errorMsg) {
    	// Making the view focusable in touch mode lets requestFocus succeed when the user is
    	// touching the screen, so the error shows on a focused field.
    	textView.setFocusableInTouchMode(true);
        textView.requestFocus();
        textView.setError(errorMsg);
    }
    
    public static void hideKeyboard(Context context, View editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when this view is the current input target of the input
		// method.
		if (imm.isActive(editText)) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	public static void showKeyboard(Context context, View editText) {
		// focus the view before requesting the soft input
		editText.requestFocus();
        
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        // Restarting input makes the input method reconnect to the newly focused view.
        imm.restartInput(editText);
	}
	
	public static void setSelectionAfterLastLetter(EditText editTextView) {
		editTextView.setSelection(editTextView.getText().length());
	}

    public static int getPixels(Context context, int dipValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dip at density
        // 1.5 gives 4.5, which becomes 5.
        return (int) (getPixelsF(context, dipValue) + 0.5f);
    }

    public static float getPixelsF(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dipValue * metrics.density;
    }
    
    public static int getSpPixels(Context context, int sizeSP) {
		// The sp conversion also applies the user's font scale, and it is rounded the same way as
		// dip.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSP, context.getResources().getDisplayMetrics()) + 0.5f);
	}
    
    public static boolean isViewPressed(View view) {
    	// The view counts as pressed when its current drawable state array contains state_pressed.
    	return isInPressedState(view.getDrawableState());
    }
    
    public static boolean isInPressedState(int[] stateSet) {
    	boolean isPressed = false;
    	for (int state : stateSet) {
    		if (state == android.R.attr.state_pressed) {
    			isPressed = true;
    			break;
    		}
    	}
    	return isPressed;
    }
    
    public static boolean isNetworkConnectionAvailable(Context context) {
    	ConnectivityManager cm =
    			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 

    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	// Returns false when there is no active network at all. A connection that is still being
    	// set up counts as available.
    	return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static CharSequence getTTSEngineName(Context context, String engineName) {
		// A null engine name, a lookup that throws, or an empty result all end in null.
		if (engineName != null) {
			final PackageManager pm = context.getApplicationContext().getPackageManager();
			try {
				// on Android 4.0 or higher the engine is looked up as a service, before as an activity
				List<ResolveInfo> resolveInfos;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    			Intent ttsIntent = new Intent("android.intent.action.TTS_SERVICE");
					ttsIntent.setPackage(engineName);
					resolveInfos = pm.queryIntentServices(ttsIntent, 0);
	    		} else {
	    			Intent ttsIntent = new Intent("android.intent.action.START_TTS_ENGINE");
					ttsIntent.setPackage(engineName);
					resolveInfos = pm.queryIntentActivities(ttsIntent, 0);
	    		}
				
				// Only the first matching component's label is used.
				if (resolveInfos != null && resolveInfos.size() > 0 && resolveInfos.get(0) != null) {
					return resolveInfos.get(0).loadLabel(pm);
				}
			} catch (Exception e) {
			}
		}
		
		return null;
    }
}
