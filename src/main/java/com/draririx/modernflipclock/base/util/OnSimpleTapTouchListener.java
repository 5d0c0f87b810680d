/*
 * Sends every touch event to a GestureDetector and calls the subclass's onSingleTapUp only when
 * the detector recognises a single tap.
 */
package com.draririx.modernflipclock.base.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener reporting single taps only.
 */
public abstract class OnSimpleTapTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnSimpleTapTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                OnSimpleTapTouchListener.this.onSingleTapUp();
                return true;
            }
        });
    }

    public abstract void onSingleTapUp();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Consumes every event, including those that are not part of a tap, so the view's own
        // click and long-click handling does not run.
        return true;
    }
}
