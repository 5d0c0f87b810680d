/*
 * Draws a thin coloured outline with an inner fill that is invisible normally and faintly tinted
 * while the view is pressed or focused. The stroke width drives the padding, the insets of the
 * outline and fill, and the corner radius. View state reaches onStateChange, which updates the
 * fill alpha and redraws only when the pressed-or-focused flag flips.
 */
package com.draririx.talkingclock.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.lib.R;

public class ColorFrameDrawable extends Drawable {

	private final Paint framePaint = new Paint();
	private final Paint backgroundPaint;
	private final float paddingPx;
	private final RectF frameBounds, backgroundBounds;
	private boolean isPressedOrFocused;

	public ColorFrameDrawable(Context context, int color) {
		framePaint.setColor(color);
		framePaint.setStrokeWidth(Utils.getPixelsF(context, 2.0f));
		framePaint.setStyle(Paint.Style.STROKE);

		int[] attrs = new int[] { R.attr.colorFrameDrawableInnerBackgroundColor };
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(color);
		backgroundPaint.setAlpha(0);
		ta.recycle();

		// Padding equals the stroke width so that content inside the view does not overlap the
		// outline.
		this.paddingPx = framePaint.getStrokeWidth();
		frameBounds = new RectF();
		backgroundBounds = new RectF();
	}

	public void setColor(Context context, int color) {
		framePaint.setColor(color);
		backgroundPaint.setColor(color);
		// This is reapplied because Paint.setColor also takes its alpha from the colour, which
		// would otherwise lose the pressed tint.
		refreshBackgroundPaintAlpha();
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean isPressedOrFocused = false;
		for (int state : stateSet) {
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
				isPressedOrFocused = true;
				break;
			}
		}
		boolean changed = this.isPressedOrFocused != isPressedOrFocused;
		this.isPressedOrFocused = isPressedOrFocused;
		refreshBackgroundPaintAlpha();
		if (changed) {
			invalidateSelf();
		}
		return changed;
	}

	private void refreshBackgroundPaintAlpha() {
		// An alpha of 15 out of 255 gives a faint tint of the frame colour, and 0 hides the fill
		// entirely.
		backgroundPaint.setAlpha(isPressedOrFocused ? 15 : 0);
	}

	@Override
	public boolean getPadding(Rect padding) {
		padding.left = (int) paddingPx;
		padding.top = (int) paddingPx;
		padding.right = (int) paddingPx;
		padding.bottom = (int) paddingPx;
		return true;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public int getColor() {
		return framePaint.getColor();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		this.frameBounds.set(left, top, right, bottom);
		// A stroke is centred on its path, so insetting the outline by half the width keeps it
		// inside the bounds, and the fill is inset by the full width to sit inside the outline.
		// With a 3px stroke, the outline is inset 1.5, the fill is inset 3, and the corner radius
		// is 1.
		this.frameBounds.inset(paddingPx / 2, paddingPx / 2);
		this.backgroundBounds.set(left, top, right, bottom);
		this.backgroundBounds.inset(paddingPx, paddingPx);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(backgroundBounds, backgroundPaint);
		canvas.drawRoundRect(frameBounds, paddingPx / 3, paddingPx / 3, framePaint);
	}
}
