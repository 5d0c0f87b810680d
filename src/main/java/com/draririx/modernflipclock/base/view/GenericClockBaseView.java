/*
 * Hosts three subclass-supplied field views for hours, minutes and seconds, sizes them as squares
 * in a row (landscape) or column (portrait), and keeps their time current. onStartRefreshing draws
 * the time at once without animation, then posts a runnable timed to the next whole second that
 * flips the changed fields and starts a one-second CountDownTimer that restarts itself after each
 * run; onStopRefreshing cancels both. Each animated refresh compares a fresh time state against
 * the shared lastTimeState, so only fields whose value changed flip, and then stores the new
 * state. An optional data provider can supply the time and choose the flip direction, and a tap on
 * a field replays its flip with the same value.
 */
package com.draririx.modernflipclock.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.ClockUtils;
import com.draririx.libs.util.Utils;
import com.draririx.modernflipclock.base.ifc.GenericBaseClockFieldCustomViewIfc;
import com.draririx.modernflipclock.base.util.OnSimpleTapTouchListener;
import com.nineoldandroids.view.ViewHelper;

public abstract class GenericClockBaseView extends FrameLayout {

    /**
     * Values passed to createTimeFieldView to say which of the three fields is being created.
     */
    public static final int FIELD_TYPE_HOURS = 0;
    public static final int FIELD_TYPE_MINUTES = 1;
    public static final int FIELD_TYPE_SECONDS = 2;

    /**
     * Relative main-axis sizes of the three squares and the two gaps; they add up to 61, so 610 px
     * of content gives 240, 30, 240, 20 and 80 px.
     */
    private static final float HORIZONTAL_HOUR_VIEW_WEIGHT = 24;
    private static final float HORIZONTAL_MINUTES_VIEW_WEIGHT = 24;
    private static final float HORIZONTAL_SECONDS_VIEW_WEIGHT = 8;
    private static final float HORIZONTAL_HOUR_MINUTES_SPACE_WEIGHT = 3;
    private static final float HORIZONTAL_MINUTES_SECONDS_SPACE_WEIGHT = 2;
    private static final float HORIZONTAL_WEIGHT_SUM = HORIZONTAL_HOUR_VIEW_WEIGHT +
            HORIZONTAL_MINUTES_VIEW_WEIGHT + HORIZONTAL_SECONDS_VIEW_WEIGHT +
            HORIZONTAL_HOUR_MINUTES_SPACE_WEIGHT + HORIZONTAL_MINUTES_SECONDS_SPACE_WEIGHT;

    /**
     * Called at the start of every refresh, before the fields change: false for the immediate
     * redraw, true for the animated one, even when the provider then returns no time.
     */
    public interface OnGenericClockRefreshListener {
        void onRefreshed(boolean withAnimation);
    }

    /**
     * reverseFlipAnimIfNeeded gets the default flip direction and returns the one to use; a null
     * from getNewTimeState skips that animated refresh.
     */
    public interface GenericClockCustomDataProvider {
        boolean reverseFlipAnimIfNeeded(boolean isFlipUp);

        HoursMinutes getNewTimeState();
    }

    /**
     * Once set, dispatchTouchEvent always reports the event as handled.
     */
    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    /**
     * The time currently on screen; it stays the same instance and is refilled through clear and
     * set.
     */
    private HoursMinutes lastTimeState = new HoursMinutes();
    private GenericBaseClockFieldCustomViewIfc hoursView;
    private GenericBaseClockFieldCustomViewIfc minutesView;
    private GenericBaseClockFieldCustomViewIfc secondsView;
    private CountDownTimer secondsCountDownTimer;
    private OnGenericClockRefreshListener onGenericClockRefreshListener;
    private GenericClockCustomDataProvider genericClockCustomDataProvider;
    private OnDispatchTouchEventListener onDispatchTouchEventListener;
    /**
     * Created during construction, so it posts to the constructing thread's looper; it only
     * carries the runnable that aligns the first flip to a whole second.
     */
    private Handler flapHandler = new Handler();

    public GenericClockBaseView(Context context) {
        super(context);
        init();
    }

    public GenericClockBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GenericClockBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setFitsSystemWindows(true);
        }
        // Lets the children draw over the padding set just below.
        setClipToPadding(false);
        setKeepScreenOn(true);
        // Padding of 15 converted by Utils.getPixels; calculateViewsSizes subtracts it before
        // dividing the space.
        final int padding = Utils.getPixels(getContext(), 15);
        setPadding(padding, padding, padding, padding);

        hoursView = createTimeFieldView(GenericClockBaseView.FIELD_TYPE_HOURS);
        hoursView.setIsHoursType();
        minutesView = createTimeFieldView(GenericClockBaseView.FIELD_TYPE_MINUTES);
        secondsView = createTimeFieldView(GenericClockBaseView.FIELD_TYPE_SECONDS);

        // The zero sizes are placeholders that calculateViewsSizes replaces; LEFT|TOP gravity
        // makes the left and top margins act as absolute offsets.
        addView((View)hoursView, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        addView((View)minutesView, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        addView((View)secondsView, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));

        // Must run after the three views exist, because it attaches a listener to each.
        initListeners();

        // Refreshes the time with animation once a second, restarting itself after each run
        secondsCountDownTimer = new CountDownTimer(DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
            // Interval and duration are both one second, so ticks carry no work and only onFinish
            // matters.
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                refreshTimeWithAnimation();
                secondsCountDownTimer.start();
            }
        };
    }

    private void setNewTimeState(HoursMinutes newTimeState) {
        lastTimeState.clear();
        lastTimeState.set(newTimeState);
    }

    /**
     * Called from init during construction, once per FIELD_TYPE value, before the subclass's own
     * field initializers have run; the result must also be a View because it is cast and added as
     * one.
     */
    protected abstract GenericBaseClockFieldCustomViewIfc createTimeFieldView(int whichField);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the listener only sees it afterwards.
        boolean ret = super.dispatchTouchEvent(ev);
        if(onDispatchTouchEventListener != null) {
            onDispatchTouchEventListener.onDispatchTouchEvent(ev);
            ret = true;
        }
        return ret;
    }

    private boolean reverseFlipAnimIfNeeded(boolean isFlipUp) {
        // Without a provider the requested direction passes through unchanged.
        return genericClockCustomDataProvider != null ? genericClockCustomDataProvider.reverseFlipAnimIfNeeded(isFlipUp) : isFlipUp;
    }

    /** Shows the current time and starts refreshing it with animation every second */
    public void onStartRefreshing() {
        // Seeds lastTimeState so the first animated refresh compares against what is drawn here.
        setNewTimeState(getNewTimeState());
        refreshTime();
        // The first animated refresh waits for the next full second, between 1 and 1000 ms, and
        // after that the timer repeats every second.
        flapHandler.postDelayed(startRefreshingTimeWithAnimationRunnable, DateUtils.SECOND_IN_MILLIS - System.currentTimeMillis() % DateUtils.SECOND_IN_MILLIS);
    }

    /** Stops the periodic refreshing */
    public void onStopRefreshing() {
        // Both must be cancelled: the timer re-arms itself, and a still-pending aligning runnable
        // would start it again.
        secondsCountDownTimer.cancel();
        flapHandler.removeCallbacks(startRefreshingTimeWithAnimationRunnable);
    }

    private Runnable startRefreshingTimeWithAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTimeWithAnimation();
            // Cancelling first makes the countdown restart from a full second.
            secondsCountDownTimer.cancel();
            secondsCountDownTimer.start();
        }
    };

    /**
     * Picks the field by view identity; any other view yields 0.
     */
    private int getTimeForField(GenericBaseClockFieldCustomViewIfc view, HoursMinutes timeState) {
        return view == hoursView ? timeState.hours :
               view == minutesView ? timeState.minutes :
               view == secondsView ? timeState.seconds : 0;
    }

    private String getTimeStringForField(GenericBaseClockFieldCustomViewIfc view, HoursMinutes timeState) {
        int timeValue = getTimeForField(view, timeState);
        // Only the hours string is converted to 12-hour form, and only when the device is not in
        // 24-hour mode and the state does not opt out; the integer passed alongside stays the raw
        // value from the state.
        if (view == hoursView && !DateFormat.is24HourFormat(getContext()) && !timeState.isShouldNotConsiderAsAmPm()) {
            timeValue = ClockUtils.getAmPmHours(timeValue);
        }
        return ClockUtils.getNumberStringWithLeadingZero(timeValue);
    }

    /**
     * Redraws all three fields from lastTimeState without comparing anything.
     */
    private void refreshTime() {
        if(onGenericClockRefreshListener != null) {
            onGenericClockRefreshListener.onRefreshed(false);
        }
        refreshTimeInField(hoursView);
        refreshTimeInField(minutesView);
        refreshTimeInField(secondsView);
    }

    private void refreshTimeInField(GenericBaseClockFieldCustomViewIfc view) {
        view.refreshTime(getTimeForField(view, lastTimeState), getTimeStringForField(view, lastTimeState));
    }

    private void refreshTimeWithAnimation() {
        if(onGenericClockRefreshListener != null) {
            onGenericClockRefreshListener.onRefreshed(true);
        }
        // Fetched after notifying the listener; a null state leaves fields and lastTimeState
        // untouched.
        HoursMinutes newTimeState = getNewTimeState();
        if(newTimeState != null) {
            refreshTimeInFieldWithAnimationOnViewIfNeeded(hoursView, lastTimeState, newTimeState);
            refreshTimeInFieldWithAnimationOnViewIfNeeded(minutesView, lastTimeState, newTimeState);
            refreshTimeInFieldWithAnimationOnViewIfNeeded(secondsView, lastTimeState, newTimeState);
            // Stored only after all three fields have compared against the old state.
            setNewTimeState(newTimeState);
        }
    }

    private void refreshTimeInFieldWithAnimationOnViewIfNeeded(GenericBaseClockFieldCustomViewIfc view, HoursMinutes oldTimeState, HoursMinutes newTimeState) {
        int oldTimeValue = getTimeForField(view, oldTimeState);
        int newTimeValue = getTimeForField(view, newTimeState);
        // From 10:15:30 to 10:15:31 only seconds flip; from 10:59:59 to 11:00:00 all three flip.
        if(oldTimeValue != newTimeValue) {
            // The default direction false goes through the provider, and true marks a real value
            // change, unlike the tap replay below.
            view.refreshTimeWithAnimation(reverseFlipAnimIfNeeded(false), true, oldTimeValue, getTimeStringForField(view, oldTimeState), newTimeValue, getTimeStringForField(view, newTimeState));
        }
    }

    /**
     * Replays the flip with identical old and new values, the direction from the caller and the
     * change flag false; lastTimeState is not touched.
     */
    private void refreshTheSameTimeWithAnimation(GenericBaseClockFieldCustomViewIfc view, boolean isFlipUp) {
        int timeValue = getTimeForField(view, lastTimeState);
        String timeValueString = getTimeStringForField(view, lastTimeState);
        view.refreshTimeWithAnimation(isFlipUp, false, timeValue, timeValueString, timeValue, timeValueString);
    }

    public void setSensorRotationType(int ccwRotationType) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int displayOrientation = windowManager.getDefaultDisplay().getRotation();
        // Both values count quarter turns, display rotation being 0 to 3 from Display.getRotation;
        // a type of 1 on an unrotated display gives 90 degrees, and a type of 0 at rotation 3
        // gives -270.
        int cwRotation = (ccwRotationType - displayOrientation) * 90;
        // Only the three fields rotate; the container and its layout stay as they are.
        ViewHelper.setRotation((View)hoursView, cwRotation);
        ViewHelper.setRotation((View)minutesView, cwRotation);
        ViewHelper.setRotation((View)secondsView, cwRotation);
    }

    public void setOnGenericClockRefreshListener(OnGenericClockRefreshListener onGenericClockRefreshListener) {
        this.onGenericClockRefreshListener = onGenericClockRefreshListener;
    }

    public void setGenericClockCustomDataProvider(GenericClockCustomDataProvider genericClockCustomDataProvider) {
        this.genericClockCustomDataProvider = genericClockCustomDataProvider;
    }

    private HoursMinutes getNewTimeState() {
        return genericClockCustomDataProvider != null ? genericClockCustomDataProvider.getNewTimeState() : ClockUtils.getRawSecondsFromDayStart(true);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener onDispatchTouchEventListener) {
        this.onDispatchTouchEventListener = onDispatchTouchEventListener;
    }

    /**
     * Each tap replays only the tapped field, with direction false passed directly and not through
     * the provider.
     */
    private void initListeners() {
        hoursView.setOnTouchListener(new OnSimpleTapTouchListener(getContext()) {
            @Override
            public void onSingleTapUp() {
                refreshTheSameTimeWithAnimation(hoursView, false);
            }
        });
        minutesView.setOnTouchListener(new OnSimpleTapTouchListener(getContext()) {
            @Override
            public void onSingleTapUp() {
                refreshTheSameTimeWithAnimation(minutesView, false);
            }
        });
        secondsView.setOnTouchListener(new OnSimpleTapTouchListener(getContext()) {
            @Override
            public void onSingleTapUp() {
                refreshTheSameTimeWithAnimation(secondsView, false);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes as they are, whatever the mode, so the full given space is divided
        // among the fields.
        setMeasuredDimension(measuredWidth, measuredHeight);

        // Child layout params are updated before FrameLayout measures the children, so the new
        // sizes apply in this pass.
        calculateViewsSizes(measuredWidth, measuredHeight);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void calculateViewsSizes(int width, int height) {
        // Landscape lays the fields left to right; any other orientation lays them top to bottom,
        // so the horizontal names below mean the main axis.
        boolean isInHorizontalMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        float contentViewWidth = width - getPaddingLeft() - getPaddingRight();
        float contentViewHeight = height - getPaddingTop() - getPaddingBottom();

        float abstractHorizontalSize = isInHorizontalMode ? contentViewWidth : contentViewHeight;
        float abstractVerticalSize = isInHorizontalMode ? contentViewHeight : contentViewWidth;

        float hoursViewWidth = HORIZONTAL_HOUR_VIEW_WEIGHT * abstractHorizontalSize / HORIZONTAL_WEIGHT_SUM;
        float hoursMinutesSpaceWidth = HORIZONTAL_HOUR_MINUTES_SPACE_WEIGHT * abstractHorizontalSize / HORIZONTAL_WEIGHT_SUM;
        float minutesViewWidth = HORIZONTAL_MINUTES_VIEW_WEIGHT * abstractHorizontalSize / HORIZONTAL_WEIGHT_SUM;
        float minutesSecondsSpaceWidth = HORIZONTAL_MINUTES_SECONDS_SPACE_WEIGHT * abstractHorizontalSize / HORIZONTAL_WEIGHT_SUM;
        float secondsViewWidth = HORIZONTAL_SECONDS_VIEW_WEIGHT * abstractHorizontalSize / HORIZONTAL_WEIGHT_SUM;

        // With 610 by 200 px of content, hours would be 240 px tall, so every size is scaled by
        // 200/240: 200, 25, 200, 16.7 and 66.7 px.
        if(hoursViewWidth > abstractVerticalSize) {
            // The views would not fit the other dimension, so shrink them all proportionally
            float additionalScaleRatio = abstractVerticalSize / hoursViewWidth;
            hoursViewWidth *= additionalScaleRatio;
            hoursMinutesSpaceWidth *= additionalScaleRatio;
            minutesViewWidth *= additionalScaleRatio;
            minutesSecondsSpaceWidth *= additionalScaleRatio;
            secondsViewWidth *= additionalScaleRatio;
        }

        float abstractHorizontalContentSize = hoursViewWidth + hoursMinutesSpaceWidth +
                minutesViewWidth + minutesSecondsSpaceWidth + secondsViewWidth;
        // The cross-axis extent is the hours square, which minutes matches and seconds never
        // exceeds.
        float abstractVerticalContentSize = hoursViewWidth;

        // Centres the run on the main axis; in the example above (610 - 508.3) / 2 gives about
        // 50.8 px, and the cross margin is 0.
        float accumulatedLeftOrTopMargin = (abstractHorizontalSize - abstractHorizontalContentSize) / 2;
        float topOrLeftMargin = (abstractVerticalSize - abstractVerticalContentSize) / 2;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)hoursView.getLayoutParams();
        lp.width = (int)hoursViewWidth;
        lp.height = (int)hoursViewWidth;
        if(isInHorizontalMode) {
            lp.topMargin = (int)topOrLeftMargin;
            lp.leftMargin = (int)accumulatedLeftOrTopMargin;
            lp.rightMargin = (int)hoursMinutesSpaceWidth;
        } else {
            lp.leftMargin = (int)topOrLeftMargin;
            lp.topMargin = (int)accumulatedLeftOrTopMargin;
            lp.bottomMargin = (int)hoursMinutesSpaceWidth;
        }
        hoursView.setLayoutParams(lp);

        // Kept as a float and cast only when assigned, so truncation does not accumulate along the
        // run.
        accumulatedLeftOrTopMargin += hoursViewWidth + hoursMinutesSpaceWidth;
        lp = (FrameLayout.LayoutParams)minutesView.getLayoutParams();
        lp.width = (int)minutesViewWidth;
        lp.height = (int)minutesViewWidth;
        if(isInHorizontalMode) {
            lp.topMargin = (int)topOrLeftMargin;
            lp.leftMargin = (int)accumulatedLeftOrTopMargin;
            lp.rightMargin = (int)minutesSecondsSpaceWidth;
        } else {
            lp.leftMargin = (int)topOrLeftMargin;
            lp.topMargin = (int)accumulatedLeftOrTopMargin;
            lp.bottomMargin = (int)minutesSecondsSpaceWidth;
        }
        minutesView.setLayoutParams(lp);

        accumulatedLeftOrTopMargin += minutesViewWidth + minutesSecondsSpaceWidth;
        lp = (FrameLayout.LayoutParams)secondsView.getLayoutParams();
        lp.width = (int)secondsViewWidth;
        lp.height = (int)secondsViewWidth;
        // In landscape the small seconds square shares the top margin, so its top lines up with
        // the other squares.
        if(isInHorizontalMode) {
            lp.topMargin = (int)topOrLeftMargin;
            lp.leftMargin = (int)accumulatedLeftOrTopMargin;
        } else {
            // In portrait the seconds square is shifted by the size difference, so its right edge
            // lines up with the minutes square: 240 - 80 adds 160 px.
            lp.leftMargin = (int)(minutesViewWidth - secondsViewWidth + topOrLeftMargin);
            lp.topMargin = (int)accumulatedLeftOrTopMargin;
        }
        secondsView.setLayoutParams(lp);
    }
}
