/*
 * Paging by touch can be switched off: while blocked, both touch hooks return false without
 * calling the superclass, so the pager neither intercepts nor handles gestures.
 */
package com.draririx.talkingclock.ui.view.generic;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be blocked.
 */
public class MyViewPager extends ViewPager {
	
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Defaults to false, so swiping works until it is blocked.
	 */
	private boolean isScrollingBlocked;
	public void setScrollingBlocked(boolean isScrollingBlocked) {
		this.isScrollingBlocked = isScrollingBlocked;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		return !isScrollingBlocked ? super.onTouchEvent(event) : false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !isScrollingBlocked ? super.onInterceptTouchEvent(event) : false;
	}
}
