/*
 * Draws a horizontal timeline for one TalkingItem as a TextView. It maps seconds onto the view
 * width through secondsRange, so x = width * seconds / secondsRange. The chart has one row per
 * talking period, with tick marks at each period's frequency, and an hours bar with labels and
 * vertical hour lines. setTalkingItem must run before the first size change or draw, because
 * refreshDrawingHoursMode and onDraw read talkingItem directly. Size changes and item changes both
 * recompute hourPixelsWidth and the label mode that onDraw uses.
 */
package com.draririx.talkingclock.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;

import java.util.HashSet;

public class TimeChartView extends TextView {

    /**
     * Label mode that writes every hour and, for non-manual items, appends ":00". Mode 1 labels
     * every hour without minutes. Any larger value N labels only the hours divisible by N.
     */
    private static final int DRAWING_MODE_HOURS_WITH_MINUTES = 0;

    /**
     * Midnight hour lines get this stronger alpha, so each day boundary stands out from the
     * ordinary hour lines.
     */
    private static final int LINE_HOUR_MIDNIGHT_ALPHA = 0x44;
    private static final int LINE_HOUR_NORMAL_ALPHA = 0x11;
    private static final int LINE_TEXT_PADDING_DP = 3;
    private static final int LINE_WIDTH_DP = 1;
    private Paint hoursLinesPaint;
    private Paint hoursBarBgPaint;
    private Paint hoursTextPaint;
    private Paint periodPaint;
    private Paint periodLinesPaint;
    private Paint chartBgPaint;
    private Paint redPaint;
    private int lineTextPaddingPx;

    /**
     * Minimum pixel widths of one hour that still fit a label in each format. init computes them
     * as the measured sample text plus three paddings plus the stroke width.
     */
    private int hoursLabelMinWidth = -1;
    private int hoursWithSymbolLabelMinWidth = -1;
    private int hoursWithMinutesLabelMinWidthWith;

    private float hoursBottomPadding;
    private float hoursLabelsBarHeight;
    private boolean hoursBarOnTop = true;

    /**
     * Visible span in seconds, 48 hours until an item sets it; every seconds-to-pixels conversion
     * divides by this.
     */
    private int secondsRange = 48 * ClockUtils.SECONDS_IN_HOUR;
    /**
     * Pixels covered by one hour at the current width and range; for example, a width of 960 over
     * a 48-hour range gives 20.
     */
    private float hourPixelsWidth;
    private int width;
    private int drawingHoursMode = DRAWING_MODE_HOURS_WITH_MINUTES;

    private TalkingItem talkingItem;
    private OnSizeChangedListener onSizeChangedListener;

    public interface OnSizeChangedListener {
        public void onSizeChanged(int width, int height);
    }

    public TimeChartView(Context context) {
        super(context);
        init(null);
    }

    public TimeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TimeChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Opaque white is used when no chart background is set.
        int chartBackgroundColor = Color.WHITE;
        int hoursBarBackgroundColor = Color.parseColor("#fff0f0f0");

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimeChartView);
            chartBackgroundColor = a.getColor(R.styleable.TimeChartView_chartBackgroundColor, Color.WHITE);
            hoursBarBackgroundColor = a.getColor(R.styleable.TimeChartView_hoursBarBackgroundColor, Color.parseColor("#fff0f0f0"));
            a.recycle();
        }

        chartBgPaint = new Paint();
        chartBgPaint.setColor(chartBackgroundColor);

        hoursBarBgPaint = new Paint();
        hoursBarBgPaint.setColor(hoursBarBackgroundColor);

        hoursLinesPaint = new Paint();
        hoursLinesPaint.setColor(Color.parseColor("#aaffffff"));
        hoursLinesPaint.setAlpha(LINE_HOUR_NORMAL_ALPHA);
        hoursLinesPaint.setStrokeWidth(Utils.getPixelsF(getContext(), LINE_WIDTH_DP));

        // This is the TextView's own text paint, not a copy, so the hour labels use the view's
        // text size and typeface.
        hoursTextPaint = getPaint();
        hoursTextPaint.setColor(getCurrentTextColor());

        periodPaint = new Paint();
        periodPaint.setColor(Color.parseColor("#aa0099CC"));
        periodPaint.setStrokeWidth(Utils.getPixelsF(getContext(), 1));

        periodLinesPaint = new Paint();
        periodLinesPaint.setColor(Color.WHITE);
        periodLinesPaint.setStrokeWidth(Utils.getPixelsF(getContext(), 1));

        redPaint = new Paint();
        redPaint.setColor(Color.parseColor("#ddff0000"));
        redPaint.setStrokeWidth(periodPaint.getStrokeWidth());

        lineTextPaddingPx = Utils.getPixels(getContext(), LINE_TEXT_PADDING_DP);

        // Each minimum width adds three text paddings to the sample text: one before the label and
        // room on its right before the next hour line.
        hoursLabelMinWidth = (int) (hoursTextPaint.measureText("00") + lineTextPaddingPx * 3 + hoursTextPaint.getStrokeWidth());
        hoursWithSymbolLabelMinWidth = (int) (hoursTextPaint.measureText("00m") + lineTextPaddingPx * 3 + hoursTextPaint.getStrokeWidth());
        hoursWithMinutesLabelMinWidthWith = (int) (hoursTextPaint.measureText("00:00") + lineTextPaddingPx * 3 + hoursTextPaint.getStrokeWidth());

        // The bar height is the text size plus 1.3 times the bottom padding; for a 30 px text size
        // that gives 30 + 10 * 1.3 = 43 px.
        hoursBottomPadding = getTextSize() / 3f;
        hoursLabelsBarHeight = getTextSize() + hoursBottomPadding * 1.3f;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public void setTalkingItem(TalkingItem talkingItem) {
        // The range is recomputed immediately, because whether the item is manual and which days
        // repeat decide the chart span.
        this.talkingItem = talkingItem;
        refreshSecondsRange();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // onSizeChanged recomputes this with the same formula as setSecondsRange, so width and
        // range changes both keep hourPixelsWidth in step.
        hourPixelsWidth = width / (float) secondsRange * ClockUtils.SECONDS_IN_HOUR;
        refreshDrawingHoursMode();
    }

    /**
     * Recomputes secondsRange: a whole week for repeating items, one day
     * otherwise, and for manual items the last end plus one hour (at least
     * one day).
     */
    public void refreshSecondsRange() {
        // With no item set, the range stays at its previous value.
        if (talkingItem != null) {
            if (!talkingItem.isManual()) {
                if (talkingItem.getDaysOfWeek().isRepeatSet()) {
                    setSecondsRange(ClockUtils.SECONDS_IN_WEEK);
                } else {
                    setSecondsRange(ClockUtils.SECONDS_IN_DAY);
                }
            } else {
                // Manual items show their last end plus one hour, but never less than a day; a
                // maximum end of 30 hours gives a 31-hour range.
                setSecondsRange(Math.max(ClockUtils.SECONDS_IN_DAY, talkingItem.getMaxEndSeconds() + ClockUtils.SECONDS_IN_HOUR));
            }
        }
    }

    private void setSecondsRange(int secondsRange) {
        this.secondsRange = secondsRange;
        hourPixelsWidth = width / (float) secondsRange * ClockUtils.SECONDS_IN_HOUR;
        refreshDrawingHoursMode();
    }

    public int getSecondsRange() {
        return secondsRange;
    }

    /**
     * @return visible range as a multiple of one full day
     */
    public float getZoomLevelForOneDay() {
        // A week range returns 7, a one-day range returns 1 and the default 48-hour range returns
        // 2.
        return secondsRange / (float) ClockUtils.SECONDS_IN_DAY;
    }

    /**
     * Returns the center of the day containing the given position as a
     * fraction of the view width.
     * 
     * @param x
     *            Screen position of the scrollX
     * @return fraction of the view width
     */
    public float getDayCenterPercentageForX(float x) {
        final float dayPixelWidth = hourPixelsWidth * 24;
        // The x value is snapped down to the start of its day, then half a day is added. With
        // hourPixelsWidth 10, a day is 240 px, so x = 500 gives 500 - 20 + 120 = 600 before it is
        // divided by width.
        float dayCenter = x - (x % dayPixelWidth) + dayPixelWidth / 2;
        return dayCenter / width;
    }

    private void refreshDrawingHoursMode() {
        // The checks run from the widest format to the narrowest; manual items need room for the
        // hour symbol instead of a bare number.
        if (hourPixelsWidth >= hoursWithMinutesLabelMinWidthWith) {
            drawingHoursMode = DRAWING_MODE_HOURS_WITH_MINUTES;
        } else if (hourPixelsWidth >= (talkingItem.isManual() ? hoursWithSymbolLabelMinWidth : hoursLabelMinWidth)) {
            drawingHoursMode = 1;
        } else {
            // smallest divisor of 24 that leaves enough room for a label
            final int hoursDrawFrequency = (int) (hoursLabelMinWidth / hourPixelsWidth + 1);
            for (int i = hoursDrawFrequency; i <= 24; i++) {
                if (24 % i == 0) {
                    drawingHoursMode = i;
                    return;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (onSizeChangedListener != null) {
            // The listener is notified on every layout pass, not only when the size actually
            // changed.
            onSizeChangedListener.onSizeChanged(right - left, bottom - top);
        }
    }

    private void drawHoursText(Canvas canvas, String text, float x, float bottom) {
        // The label sits one padding to the right of its hour line, and its baseline is lifted by
        // the bottom padding inside the bar.
        canvas.drawText(text, lineTextPaddingPx + x, bottom - hoursBottomPadding, hoursTextPaint);
    }

    private void drawPeriodLine(Canvas canvas, TalkingItem talkingItem, int x, float talkingPeriodTop, float talkingPeriodBottom) {
        // The tick is inset by a third of the row height at top and bottom, so it covers the
        // middle third of the row.
        float marginFromtopAndBottom = (talkingPeriodBottom - talkingPeriodTop) / 3f;
        float lineTop = talkingPeriodTop + marginFromtopAndBottom;
        float lineBottom = talkingPeriodBottom - marginFromtopAndBottom;

        if (!talkingItem.getDaysOfWeek().isRepeatSet()) {
            drawLine(canvas, x, lineTop, lineBottom, periodLinesPaint);
        } else {
            final float dayPixelsWidth = 24 * hourPixelsWidth;
            HashSet<Integer> setDays = talkingItem.getDaysOfWeek().getSetDays();
            // Repeating items draw the same tick once per set day, shifted by whole days in
            // display order, so each column i is one day of the week.
            for (int i = 0; i < 7; i++) {
                if (setDays.contains(DaysOfWeek.DAY_DISPLAY_ORDER[i])) {
                    drawLine(canvas, x + i * dayPixelsWidth, lineTop, lineBottom, periodLinesPaint);
                }
            }
        }

    }

    private void drawPeriodLineRect(Canvas canvas, TalkingItem talkingItem, float startSecondPixels, float endSecondPixels, float talkingPeriodTop, float talkingPeriodBottom) {
        float marginFromtopAndBottom = (talkingPeriodBottom - talkingPeriodTop) / 3f;
        drawPeriodRect(canvas, periodLinesPaint, talkingItem, startSecondPixels, endSecondPixels, talkingPeriodTop + marginFromtopAndBottom, talkingPeriodBottom - marginFromtopAndBottom);
    }

    private void drawPeriodRect(Canvas canvas, Paint paint, TalkingItem talkingItem, float startSecondPixels, float endSecondPixels, float talkingPeriodTop, float talkingPeriodBottom) {

        // A non-repeating period whose end passes the right edge is drawn as two pieces: the
        // overflow from x = 0 and the rest up to width. An end at width + 30 therefore fills 0 to
        // 30 as well as start to width.
        if (!talkingItem.getDaysOfWeek().isRepeatSet()) {
            if (endSecondPixels > width) {
                canvas.drawRect(0, talkingPeriodTop, endSecondPixels - width, talkingPeriodBottom, paint);
                canvas.drawRect(startSecondPixels, talkingPeriodTop, width, talkingPeriodBottom, paint);
            } else {
                canvas.drawRect(startSecondPixels, talkingPeriodTop, endSecondPixels, talkingPeriodBottom, paint);
            }
        } else {
            // Every set day draws the same time-of-day span, shifted by i day widths.
            final float dayPixelsWidth = 24 * hourPixelsWidth;
            HashSet<Integer> setDays = talkingItem.getDaysOfWeek().getSetDays();
            for (int i = 0; i < 7; i++) {
                if (setDays.contains(DaysOfWeek.DAY_DISPLAY_ORDER[i])) {
                    // the last day wraps around to the start of the chart
                    if (i == 6 && endSecondPixels > dayPixelsWidth) {
                        canvas.drawRect(0, talkingPeriodTop, endSecondPixels - dayPixelsWidth, talkingPeriodBottom, paint);
                        canvas.drawRect(startSecondPixels + i * dayPixelsWidth, talkingPeriodTop, width, talkingPeriodBottom, paint);
                    } else {
                        canvas.drawRect(startSecondPixels + i * dayPixelsWidth, talkingPeriodTop, endSecondPixels + i * dayPixelsWidth, talkingPeriodBottom, paint);
                    }
                }
            }
        }

    }

    private void drawLine(Canvas canvas, float x, float yTop, float yBottom, Paint paint) {
        // Shifting by half the stroke keeps a line drawn at x = 0 fully inside the canvas.
        float lineX = x + paint.getStrokeWidth() / 2;
        canvas.drawLine(lineX, yTop, lineX, yBottom, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // draw bg
        final float chartY = hoursBarOnTop ? hoursLabelsBarHeight : 0;
        final float hoursBarTop = hoursBarOnTop ? 0 : getHeight() - hoursLabelsBarHeight;
        final float hoursBarBottom = hoursBarTop + hoursLabelsBarHeight;

        // The background bottom works out to getHeight() when the bar is on top, and to
        // getHeight() minus the bar height when it is below.
        canvas.drawRect(0, chartY, width, getHeight() + chartY - hoursLabelsBarHeight, chartBgPaint);

        // draw areas with sounds
        final int talkingPeriodsCount = talkingItem.getTalkingPeriods().size();
        int lastPeriodEndSeconds = 0;
        for (int i = 0; i < talkingPeriodsCount; i++) {

            TalkingPeriod talkingPeriod = talkingItem.getTalkingPeriods().get(i);
            int startSeconds;

            // Manual periods are chained: each starts its offset after the end of the previous
            // drawn period, unless it is flagged to count from zero.
            if (talkingItem.isManual()) {
                if (talkingPeriod.isOffsetFromStart()) {
                    lastPeriodEndSeconds = 0;
                }
                startSeconds = lastPeriodEndSeconds + talkingPeriod.getOffsetSeconds();
            } else {
                startSeconds = (talkingPeriod.getStartSeconds());
            }

            final int endSeconds = startSeconds + talkingPeriod.getDurationSeconds();

            periodPaint.setColor(ColorUtils.getColorForPeriod(getContext(), talkingItem, talkingPeriod));

            // All periods split the height left after the hours bar equally, each taking one row
            // in list order.
            final float talkingPeriodHeight = (getHeight() - hoursLabelsBarHeight) / talkingPeriodsCount;
            final float talkingPeriodTop = chartY + i * talkingPeriodHeight;
            final float talkingPeriodBottom = talkingPeriodTop + talkingPeriodHeight;

            // Periods with a non-positive frequency or duration are skipped before the running end
            // is advanced, so for manual items they do not shift the periods that follow.
            if (talkingPeriod == null || talkingPeriod.getFrequency() <= 0 || talkingPeriod.getDurationSeconds() <= 0) {
                continue;
            }

            // The frequency in seconds is converted to pixels with the same scale that
            // getXForSecond uses.
            float frequencyPixels = talkingPeriod.getFrequency() / (float) secondsRange * width;

            float startSecondPixels = getXForSecond(startSeconds);
            // One stroke width is added to the end, so a tick that falls exactly on the period's
            // end still lies inside the rectangle.
            float endSecondPixels = getXForSecond(endSeconds) + periodPaint.getStrokeWidth();

            drawPeriodRect(canvas, periodPaint, talkingItem, startSecondPixels, endSecondPixels, talkingPeriodTop, talkingPeriodBottom);

            // drawing lines with period
            if (frequencyPixels >= periodPaint.getStrokeWidth() * 2) {
                periodLinesPaint.setAlpha(255);
                for (float j = startSecondPixels; j <= endSecondPixels; j += frequencyPixels) {
                    // Ticks past the right edge are moved back by one width, matching the wrapped
                    // rectangle pieces.
                    final int x2 = (int) (j <= width ? j : j - width);
                    drawPeriodLine(canvas, talkingItem, x2, talkingPeriodTop, talkingPeriodBottom);
                }
            } else {
                periodLinesPaint.setAlpha(180);
                drawPeriodLineRect(canvas, talkingItem, startSecondPixels, endSecondPixels, talkingPeriodTop, talkingPeriodBottom);
            }

            if (talkingItem.isManual()) {
                // The offset and duration are added on top of the running end that this period
                // started from, so the next period begins where this one ends.
                lastPeriodEndSeconds += talkingPeriod.getOffsetSeconds() + talkingPeriod.getDurationSeconds();
            }
        }

        // draw bar
        canvas.drawRect(0, hoursBarTop, width, hoursBarBottom, hoursBarBgPaint);

        // draw hours
        int hourToBeDrawn = 0;
        final String hourString = getResources().getString(R.string.time_h);

        // One step per hour across the whole width. The hour counter wraps every 24 steps, so
        // multi-day ranges restart their labels at 0, and each restart gets the midnight alpha.
        for (float x = 0; x < width; x += hourPixelsWidth) {
            hoursLinesPaint.setAlpha(hourToBeDrawn == 0 ? LINE_HOUR_MIDNIGHT_ALPHA : LINE_HOUR_NORMAL_ALPHA);
            // 12-hour labels are used only for clock-based items when the system is not in 24-hour
            // format; manual items always show elapsed hours followed by the hour symbol.
            String text = String.valueOf(!DateFormat.is24HourFormat(getContext()) && !talkingItem.isManual() ? ClockUtils.getAmPmHours(hourToBeDrawn) : hourToBeDrawn);
            if (talkingItem.isManual()) {
                text += hourString;
            }
            if (drawingHoursMode == DRAWING_MODE_HOURS_WITH_MINUTES) {
                if (!talkingItem.isManual()) {
                    text += ":00";
                }
                drawHoursText(canvas, text, x, hoursBarBottom);
                drawLine(canvas, x, 0, getHeight(), hoursLinesPaint);
            } else {
                // In reduced modes, only hours that are multiples of the mode get a label and a
                // line; mode 1 matches every hour.
                if (hourToBeDrawn % drawingHoursMode == 0) {
                    drawHoursText(canvas, text, x, hoursBarBottom);
                    drawLine(canvas, x, 0, getHeight(), hoursLinesPaint);
                }
            }

            hourToBeDrawn++;
            hourToBeDrawn %= 24;
        }

    }

    /**
     * 
     * @param second
     *            Time in seconds
     * @return X position on canvas
     */
    private float getXForSecond(int second) {
        // Uses a float division so that seconds smaller than the range do not truncate to 0;
        // 43,200 seconds in an 86,400-second range lands at half the width.
        return width * (second / (float) secondsRange);
    }
}
