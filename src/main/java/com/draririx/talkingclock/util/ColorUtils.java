/*
 * Picks display colors for talking periods from a color resource array that is loaded once and
 * cached. A period with its own color index uses that entry directly. Otherwise the item's color
 * is blended toward a paired end color according to the period's position, optionally washed
 * toward gray.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;

public class ColorUtils {

    public final static int COLOR_GRADIENT_STEPS = 4;

    /**
     * Filled lazily on first use and never reloaded; the first half holds start colors and the
     * second half the matching end colors.
     */
    private static int[] colorsArray;

    public static int getColorForPeriod(Context context, TalkingItem talkingItem, TalkingPeriod talkingPeriod) {
        return getColorForPeriod(context, talkingItem, talkingPeriod, false);
    }

    public static int getColorForPeriod(Context context, TalkingItem talkingItem,
                                        TalkingPeriod talkingPeriod, boolean grayed) {
        int startColor;

        if (talkingPeriod != null && talkingPeriod.getColorIndex() >= 0) {
            startColor = getColorForIndex(context, talkingPeriod.getColorIndex());
        } else {
            startColor = getColorForIndex(context, talkingItem.getColorIndex());
            // The end color sits half the array further on, so with 8 colors index 1 pairs with
            // index 5.
            int endColor =  getColorForIndex(context, talkingItem.getColorIndex() + getUniqueColorsCount(context));

            if (talkingItem == null || talkingItem.getTalkingPeriods() == null) {
                return startColor;
            }

            int periodIndex = talkingItem.getTalkingPeriods().indexOf(talkingPeriod);
            // A period not found in the list is placed after the last one.
            if (periodIndex < 0) {
                periodIndex = talkingItem.getTalkingPeriods().size();
            }

            int resultRed = getValueForGradient(Color.red(startColor), Color.red(endColor), periodIndex);
            int resultGreen = getValueForGradient(Color.green(startColor), Color.green(endColor), periodIndex);
            int resultBlue = getValueForGradient(Color.blue(startColor), Color.blue(endColor), periodIndex);

            // Graying applies only here; a period with its own color index is returned ungrayed.
            startColor = grayed ? getColorGrayed(resultRed, resultGreen, resultBlue)
                                : Color.rgb(resultRed, resultGreen, resultBlue);
        }

        return startColor;
    }

    private static final int getValueForGradient(int startValue, int endValue, int positionIndex) {
        // Position is capped at COLOR_GRADIENT_STEPS, so index 4 and above give the end value. For
        // example, start 0, end 200 and index 2 give 0 + 200 * 2 / 4 = 100, truncated to int.
        return (int) (startValue + (endValue - startValue) * Math.min(positionIndex, COLOR_GRADIENT_STEPS) / ((float) COLOR_GRADIENT_STEPS));
    }

    private static int getColorGrayed(int red, int green, int blue) {
        int gray = (red + green + blue) / 3;
        // Each channel keeps one eighth of itself plus seven eighths of the average. For red
        // 240,0,0 the average is 80 and grayPart is 70, giving 100,70,70.
        int grayPart = (int) (gray * 7 / 8f);

        return Color.rgb(red / 8 + grayPart, green / 8 + grayPart, blue / 8 + grayPart);
    }

    private static int[] getColorsArray(Context context) {
        TypedArray colorsTypedArray = context.getResources().obtainTypedArray(R.array.colors);
        int[] retColorsArray = new int[colorsTypedArray.length()];

        for (int i = 0; i < colorsTypedArray.length(); i++) {
            retColorsArray[i] = colorsTypedArray.getColor(i, 0);
        }

        colorsTypedArray.recycle();
        return retColorsArray;
    }

    public static int getColorsCount(Context context) {
        if (colorsArray == null) {
            colorsArray = getColorsArray(context);
        }
        return colorsArray.length;
    }

    public static int getUniqueColorsCount(Context context) {
        return getColorsCount(context) / 2;
    }

    public static int getColorForIndex(Context context, int index) {
        if (colorsArray == null) {
            colorsArray = getColorsArray(context);
        }

        // Negative indexes fall back to the first color and larger ones wrap, so with 8 colors
        // index 10 reads entry 2.
        if (index < 0) {
            index = 0;
        }

        return colorsArray[index % colorsArray.length];
    }
}
