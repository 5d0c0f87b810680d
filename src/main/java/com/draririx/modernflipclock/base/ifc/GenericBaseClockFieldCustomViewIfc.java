/*
 * Contract for a view that shows one clock field's value, set directly or changed with an
 * animation; its touch and layout methods match View's, so a View subclass implements them without
 * extra code.
 */
package com.draririx.modernflipclock.base.ifc;

import android.view.View;
import android.view.ViewGroup;

/**
 * A view showing one clock field (hours, minutes or seconds).
 */
public interface GenericBaseClockFieldCustomViewIfc {
	void setIsHoursType();

	void refreshTime(int value, String valueStr);

	void refreshTimeWithAnimation(boolean right, boolean forceToRefresh, int oldValue, String oldValueStr, int newValue, String newValueStr);

	void refreshTheSameTimeWithAnimation(boolean right, boolean forceToRefresh, int value, String valueStr);

	void setOnTouchListener(View.OnTouchListener listener);

	ViewGroup.LayoutParams getLayoutParams();

	void setLayoutParams(ViewGroup.LayoutParams params);
}
