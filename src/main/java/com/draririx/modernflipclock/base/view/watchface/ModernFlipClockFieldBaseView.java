/*
 * Shows one clock field as text on a colored rounded-rectangle background and animates value
 * changes as a flip around the X axis. A flip is a two-step AnimatorSet. The first half rotates
 * the field edge-on, swaps in the new text and color through refreshTime, and the second half
 * rotates it back flat. The inherited isAnimating flag and the animSet field tie calls together:
 * while a flip runs, further non-forced flips are ignored, and a forced flip cancels the running
 * one before starting.
 */
package com.draririx.modernflipclock.base.view.watchface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.draririx.modernflipclock.base.drawable.ColorRoundRectDrawable;
import com.draririx.modernflipclock.base.ifc.GenericBaseClockFieldCustomViewIfc;
import com.draririx.modernflipclock.base.view.GenericClockFieldBaseTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ModernFlipClockFieldBaseView extends GenericClockFieldBaseTextView implements GenericBaseClockFieldCustomViewIfc {
	
	/**
	 * Length of a whole flip in milliseconds; each half gets 700 / 2 = 350 ms.
	 */
	private static final long ANIM_TIME = 700;
	
	/**
	 * Flip in progress, or null; the set's own end/cancel listener resets it to null.
	 */
	private AnimatorSet animSet;

	public ModernFlipClockFieldBaseView(Context context) {
		super(context);
	}

	public ModernFlipClockFieldBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ModernFlipClockFieldBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void refreshTime(int value, String valueStr) {
		setText(valueStr);
		// The existing ColorRoundRectDrawable is reused and only its color index changes, so a new
		// drawable is created only when the background is of another type.
		Drawable _drawable = getBackground();
		if (_drawable instanceof ColorRoundRectDrawable) {
			((ColorRoundRectDrawable)_drawable).setColorIndex(getContext(), value);
		} else {
			setBackgroundDrawable(new ColorRoundRectDrawable(getContext(), value));
		}
	}

	@Override
	public void refreshTimeWithAnimation(boolean right, boolean forceToRefresh, final int oldValue, final String oldValueStr, final int newValue, final String newValueStr) {
		// A flip already running blocks a new one unless forceToRefresh is set.
		if ((forceToRefresh) || (!isAnimating)) {
			bringToFront();
			
			// The view is drawn through a hardware layer only while the flip runs; the listener on
			// the set puts it back to LAYER_TYPE_NONE.
			ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_HARDWARE, null);
			
			// first half of the flip: the new value is shown once the field is edge-on
			ObjectAnimator _anim1 = ObjectAnimator.ofFloat(this, "rotationX", 0F, (right ? 90F : -90F));
			_anim1.setDuration(ANIM_TIME/2);
			_anim1.setInterpolator(new AnticipateInterpolator(0.5f));
			_anim1.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					refreshTime(newValue, newValueStr);
				}
			});

			// The second half starts from the opposite edge, so rotationX keeps moving the same
			// way: with right, 0→90 and then -90→0.
			ObjectAnimator _anim2 = ObjectAnimator.ofFloat(this, "rotationX", (right ? -90F : 90F), 0F);
			_anim2.setDuration(ANIM_TIME/2);
			// A tension of 3 makes the field swing past flat before it settles.
			_anim2.setInterpolator(new OvershootInterpolator(3F));
			
			// Cancelling the old set runs its cancel listener, which clears isAnimating and
			// animSet before the new set is stored.
			if (animSet != null) {
				animSet.cancel();
			}
			animSet = new AnimatorSet();
			animSet.playSequentially(_anim1, _anim2);
			animSet.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					isAnimating = true;
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					onAnimationCancel(animation);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					isAnimating = false;
					ViewCompat.setLayerType(ModernFlipClockFieldBaseView.this, ViewCompat.LAYER_TYPE_NONE, null);
					animSet = null;
				}
			});
			animSet.start();
		}
	}

	@Override
	public void refreshTheSameTimeWithAnimation(boolean right,
			boolean forceToRefresh, int value, String valueStr) {
		// Passing the same value as old and new flips the field without changing what it shows.
		refreshTimeWithAnimation(right, forceToRefresh, value, valueStr, value, valueStr);
	}
}
