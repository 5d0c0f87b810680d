/*
 * Wraps one TimeChartView in a horizontal scroller and lets the user zoom it by pinching or
 * double-tapping, where zoom is the child's width as a multiple of the scroller's width. Pinches
 * and double-tap animation steps both go through onRawScale, which widens the child with
 * setMinimumWidth and stores a pending scroll target. The child's size-changed callback then
 * applies that target once the new width is laid out. setTalkingItem needs the child already
 * added, and it refits the zoom and scroll to the item's time span. Touches go to the scale
 * detector first, then the gesture detector, then the default scrolling.
 */
package com.draririx.talkingclock.ui.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.nineoldandroids.animation.ValueAnimator;

public class TimeChartHorizontallScrollView extends HorizontalScrollView {

    /**
     * The zoom cap is per day of chart range, because setAndNormalizeZoomLevel scales it by
     * secondsRange/86400: a 86400-second range allows 16x, and a 172800-second range allows 32x.
     */
    private static final int MAX_ZOOM_LEVEL = 16;

    private TimeChartView child;
    
    private TalkingItem talkingItem;
    
    /**
     * The child's minimum width is the scroller width times this value, and it is never allowed
     * below 1.
     */
    private float currentZoomLevel;

    /**
     * Set when the child's width could not be computed because this view still had zero width, so
     * onSizeChanged retries it.
     */
    private boolean refreshOnSizeChanged;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    private boolean wasScalingInProgress = false;
    
    /**
     * These are pending scroll targets used by the child's size callback, where a negative value
     * means nothing is pending. The percentage target is checked first.
     */
    private float postScrollXCenterToPercentage;
    private int postScrollXTo;
    
    public ValueAnimator zoomAndPanAnimator;
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            wasScalingInProgress = true;
            return super.onScaleBegin(detector);
        }
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is relative to the previous event, so it is multiplied onto
            // the current zoom, and the focus x keeps the content under the fingers in place.
            onRawScale(currentZoomLevel *  detector.getScaleFactor(), detector.getFocusX(), false);
            return true;
        }
    }

    private class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            final float zoomLevelForOneDay = child.getZoomLevelForOneDay();
            // The target zoom is the larger of 16x and a one-day view, and a second tap toggles
            // back out. For example, with a one-day zoom of 8 and a current zoom of 16, the target
            // equals the current zoom, so it becomes 1.
            float animateToZoomLevel = Math.max(MAX_ZOOM_LEVEL, zoomLevelForOneDay);
            if (currentZoomLevel == animateToZoomLevel) {
                animateToZoomLevel = 1f;
            }
            final float desiredZoomLevel = animateToZoomLevel;
            // When zooming in to exactly one day, each frame centers the tapped day by percentage
            // instead of pivoting on the tap position.
            final boolean zoomInAtOneDay = desiredZoomLevel == zoomLevelForOneDay && currentZoomLevel < zoomLevelForOneDay;
            final float desiredCenterPercentageLevel = child.getDayCenterPercentageForX(e.getX());
            // Calling end() jumps the previous animation to its final zoom, so the new animation
            // starts from that zoom.
            if (zoomAndPanAnimator != null && zoomAndPanAnimator.isRunning()) {
                zoomAndPanAnimator.end();
                zoomAndPanAnimator.cancel();
            }
            zoomAndPanAnimator = ValueAnimator.ofFloat(currentZoomLevel, desiredZoomLevel);
            zoomAndPanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    onRawScale((Float) animator.getAnimatedValue(), zoomInAtOneDay ? desiredCenterPercentageLevel : e.getX(), zoomInAtOneDay);
                }
            });
            zoomAndPanAnimator.setDuration(300);
            zoomAndPanAnimator.start();
            GoogleAnalyticsUtils.logEvent(getContext(), "TIME_GRAPH_VIEW_DOUBLE_TAP");
            return true;
        }
    }
    
    public TimeChartHorizontallScrollView(Context context) {
        super(context);
        init();
    }
    
    public TimeChartHorizontallScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public TimeChartHorizontallScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mGestureDetector = new GestureDetector(getContext(), new GestureDetectorListener());
        setHorizontalScrollBarEnabled(false);
        postScrollXCenterToPercentage = -1;
    }
    
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The only child must be a TimeChartView, or this cast throws.
        this.child  = (TimeChartView) child;
        this.child.setOnSizeChangedListener(new TimeChartView.OnSizeChangedListener() {
            
            @Override
            public void onSizeChanged(int w, int h) {
                // Scroll targets are applied only on child size updates whose width differs from
                // the scroller's. For example, a 0.5 target with a 2000px child in a 500px
                // scroller scrolls to 750, which centers the chart.
                if (w != getWidth()){
                    if(postScrollXCenterToPercentage >= 0){
                        scrollTo((int) (postScrollXCenterToPercentage * w - getWidth() * .5f), 0);
                        postScrollXCenterToPercentage = -1;
                    }else if(postScrollXTo >= 0 ){
                        scrollTo(postScrollXTo, 0);
                        postScrollXTo = -1;
                    }
                }
            }
        });
        
    }
    
    public void setTalkingItem(TalkingItem talkingItem) {
        // This stops a running double-tap animation from rescaling the new item's chart.
        if(zoomAndPanAnimator != null){
            zoomAndPanAnimator.cancel();
        }
        this.talkingItem  = talkingItem;
        this.child.setTalkingItem(talkingItem);
        scaleAndPanToContent();
    }
    
    public void invalidateChart(){
        invalidate();
        if(child != null){
            child.invalidate();
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (refreshOnSizeChanged) {
            refreshChildWitdh();
            refreshOnSizeChanged = false;
        }
    }
    
    private void refreshChildWitdh(){
        if (getWidth() > 0) {
            child.setMinimumWidth((int) (getWidth() * currentZoomLevel));
        }else {
            refreshOnSizeChanged = true;
        }
    }
    
    private void setAndNormalizeZoomLevel(float newZoomLevel){
        this.currentZoomLevel = newZoomLevel;
        // The upper bound is scaled by the chart range, and the lower bound of 1 keeps the child
        // at least as wide as the viewport.
        this.currentZoomLevel = Math.max(1.0f, Math.min(currentZoomLevel, child.getSecondsRange() * MAX_ZOOM_LEVEL / 86400f));
    }
    
    public void scaleAndPanToContent(){
        child.refreshSecondsRange();
        int childSecondsRange = child.getSecondsRange();
        int maxEndSeconds = talkingItem.getMaxEndSeconds();
        // Automatic items that repeat or run a day or longer are shown fully, centered.
        if(!talkingItem.isManual() && 
                (talkingItem.getDaysOfWeek().isRepeatSet()|| maxEndSeconds >= ClockUtils.SECONDS_IN_DAY)){
            setAndNormalizeZoomLevel(1);
            postScrollXCenterToPercentage = .5f;
        }else{
            int lMarginSeconds = ClockUtils.SECONDS_IN_HOUR;
            int rMarginSeconds = lMarginSeconds;
            int minStartSeconds = talkingItem.getMinStartSeconds();
            // Each margin is up to one hour but clipped to the chart edges. For example, 28800 to
            // 36000 in an 86400 range gives margins of 3600, a zoom of 86400/14400 = 6 and a
            // center of 32400/86400 = 0.375.
            lMarginSeconds = Math.min(minStartSeconds, lMarginSeconds);
            rMarginSeconds = Math.min(childSecondsRange - maxEndSeconds, rMarginSeconds);
            setAndNormalizeZoomLevel(childSecondsRange/(float)(maxEndSeconds - minStartSeconds + lMarginSeconds + rMarginSeconds));
            postScrollXCenterToPercentage = (float)((maxEndSeconds - minStartSeconds)/2 + minStartSeconds)/childSecondsRange;
        }
        refreshChildWitdh();
        // This clears any leftover pinch target so it cannot be applied after the refit.
        postScrollXTo  = -1;
        invalidateChart();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        if (mScaleDetector.isInProgress()) {
            return true;
        }
        mGestureDetector.onTouchEvent(ev);
        if (wasScalingInProgress) {
            // restart the scroll gesture from the current position after a pinch
            MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            super.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
            cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
            super.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
            // The default scroller now tracks from the synthetic down event instead of the point
            // where the pinch started.
            wasScalingInProgress = false;
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * The focus is either an x position in view coordinates or a fraction of the child's width,
     * depending on scrollToPercentage.
     */
    private void onRawScale(float newZoomLevel, float focusXOrPercentage, boolean scrollToPercentage){
        setAndNormalizeZoomLevel(newZoomLevel);
        // The child's width is read before layout, so it is still the width before the zoom.
        int oldWidth = child.getWidth();
        float newWidth = getWidth() * currentZoomLevel;
        child.setMinimumWidth((int) newWidth);
        if(scrollToPercentage){
            postScrollXCenterToPercentage = focusXOrPercentage;
            postScrollXTo = -1;
        }else{
            postScrollXCenterToPercentage = -1;
            float previousFocusX = focusXOrPercentage + getScrollX();
            // This keeps the content point under the focus fixed. For example, scrollX 100, focus
            // 200 and a width going from 1000 to 2000 give 100+600-300 = 400, and the point at 600
            // then shows at 200.
            postScrollXTo = (int) (getScrollX() + previousFocusX/oldWidth * newWidth - previousFocusX);
        }
    }
    
    public interface OnTimeChartScaleAndPanRequestListener{
        public void onTimeChartScaleAndPanRequestListener();
    }
    
}
