/*
 * Tells a listener when a touch starts near its Switch child, so a containing view can stop
 * reacting to touches while the switch is dragged. addView remembers a Switch only when
 * Utils.isICSOrAbove() is true, onLayout stores that child's hit rectangle enlarged on each side,
 * and onTouchEvent tests ACTION_DOWN coordinates against it. The listener gets true on such a down
 * and false on every up or cancel, wherever the down landed.
 */
package com.draririx.talkingclock.ui.view.generic;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.draririx.libs.util.Utils;

/**
 * Main purpose of this class is to protect the switch drag action
 *
 */
public class TalkingItemsListItemRelativeLayout extends RelativeLayout {
	
	/**
	 * Stays empty until a layout pass finds a switch, so no down event matches before then.
	 */
	private Rect switchViewRect;
	private View switchView;
	
	public TalkingItemsListItemRelativeLayout(Context context) {
		super(context);
		init();
	}
	public TalkingItemsListItemRelativeLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public TalkingItemsListItemRelativeLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		switchViewRect = new Rect();
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(Utils.isICSOrAbove()){
			if(child instanceof Switch){
				// If several Switch children are added, the last one is kept.
				switchView = child;
			}
		}
		
		super.addView(child, index, params);
	}
	
	/**
	 * Protection Listener
	 *
	 */
	public static interface OnSlidingViewProtectionEnabled {
		public void onSlidingViewProtectionEnabled(boolean isEnabled);
	}
	
	private OnSlidingViewProtectionEnabled onSlidingViewProtectionEnabled;
	public void setOnSlidingViewProtectionEnabled(
			OnSlidingViewProtectionEnabled onSlidingViewProtectionEnabled) {
		this.onSlidingViewProtectionEnabled = onSlidingViewProtectionEnabled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		final int action = event.getAction();
		
		switch(action){
		case MotionEvent.ACTION_DOWN:
			// The hit rect and the event coordinates are both relative to this layout, so they
			// compare directly; without a listener the event takes the normal path.
			if(switchViewRect.contains((int)event.getX(), (int)event.getY()) && onSlidingViewProtectionEnabled != null){
				//touching the switch view, so disable the parent from reacting to touch events
				onSlidingViewProtectionEnabled.onSlidingViewProtectionEnabled(true);
				super.onTouchEvent(event);
				// Returning true whatever super returned keeps this view as the target for the
				// rest of the gesture, so the matching up or cancel arrives here and re-enables
				// the parent.
				return result;
			}
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(onSlidingViewProtectionEnabled != null){
				//releasing, so enable the parent again
				onSlidingViewProtectionEnabled.onSlidingViewProtectionEnabled(false);
			}
			break;		
		}
		
		result = super.onTouchEvent(event);
		return result;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(switchView != null && switchViewRect != null){
			switchView.getHitRect(switchViewRect);
			
			// Increase the touch area
			switchViewRect.top -= Math.max(0, 100);
			switchViewRect.bottom += Math.max(0, 100);
			switchViewRect.left -= Math.max(0, 100);
			switchViewRect.right += Math.max(0, 100);
		}
	}
}
