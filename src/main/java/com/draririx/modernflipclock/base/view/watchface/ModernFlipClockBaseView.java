/*
 * Builds the individual time-field views for a flip-style clock: each field requested by the base
 * view becomes a ModernFlipClockFieldBaseView. Hours and minutes fields also get a larger camera
 * distance, which flattens the perspective of the 3D rotation that the field view runs when its
 * value changes.
 */
package com.draririx.modernflipclock.base.view.watchface;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.draririx.libs.util.Utils;
import com.draririx.modernflipclock.base.ifc.GenericBaseClockFieldCustomViewIfc;
import com.draririx.modernflipclock.base.view.GenericClockBaseView;

public class ModernFlipClockBaseView extends GenericClockBaseView {
	
	public ModernFlipClockBaseView(Context context) {
		super(context);
	}

	public ModernFlipClockBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ModernFlipClockBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected GenericBaseClockFieldCustomViewIfc createTimeFieldView(int type) {
		ModernFlipClockFieldBaseView _customView = new ModernFlipClockFieldBaseView(getContext());
		// Only the hours and minutes field types get the larger camera distance; other types keep the platform
		// default.
		if ((type == GenericClockBaseView.FIELD_TYPE_HOURS) || (type == GenericClockBaseView.FIELD_TYPE_MINUTES)) {
			// View.setCameraDistance only exists from API 12, so older platforms skip it; the
			// distance of 2500 goes through Utils.getPixelsF with the context before it is
			// applied.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				_customView.setCameraDistance(Utils.getPixelsF(getContext(), 2500F));
			}
		}
		return _customView;
	}
}
