/*
 * Draws a filled, anti-aliased rounded rectangle in one colour picked by index from the
 * colors_clock array resource. The array is read once into a static cache shared by all instances;
 * setBounds recomputes the rectangle and draw only paints it.
 */
package com.draririx.modernflipclock.base.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.lib.R;

public class ColorRoundRectDrawable extends Drawable {
    private final Paint framePaint = new Paint();
    private final RectF frameBounds;
    private final float roundRectRadius;
    private final float antiAliasingBorderSize;
    /**
     * Filled on the first colour lookup and not reread afterwards.
     */
    private static int[] colorsArray;

    public ColorRoundRectDrawable(Context context, int colorIndex) {
        framePaint.setColor(getColorForIndex(context, colorIndex));
        framePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        framePaint.setAntiAlias(true);
        framePaint.setDither(true);
        framePaint.setFilterBitmap(true);
        frameBounds = new RectF();
        roundRectRadius = Utils.getPixelsF(context, 5);
        antiAliasingBorderSize = 1;
    }

    public void setColorIndex(Context context, int colorIndex) {
        framePaint.setColor(getColorForIndex(context, colorIndex));
        invalidateSelf();
    }

    /**
     * Negative indexes clamp to 0 and larger ones wrap; with 6 colours, index 8 gives colour 2 and
     * index -1 gives colour 0.
     */
    private int getColorForIndex(Context context, int colorIndex) {
        if (colorsArray == null) {
            colorsArray = getColorsArray(context);
        }
        if (colorIndex < 0) colorIndex = 0;
        return colorsArray[colorIndex % colorsArray.length];
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Insetting by 1 px on every side keeps the anti-aliased edge inside the bounds; bounds
        // 0,0,100,40 give a rectangle of 1,1,99,39.
        frameBounds.set(left, top, right, bottom);
        frameBounds.inset(antiAliasingBorderSize, antiAliasingBorderSize);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(frameBounds, roundRectRadius, roundRectRadius, framePaint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Translucent because the rounded corners and the inset border leave pixels undrawn.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static int[] getColorsArray(Context context) {
        TypedArray colorsTypedArray = context.getResources().obtainTypedArray(R.array.colors_clock);
        int[] retColorsArray = new int[colorsTypedArray.length()];
        for (int i = 0; i < colorsTypedArray.length(); i++) {
            // An entry with no value yields 0; the values are copied out so the TypedArray can be
            // recycled right after.
            retColorsArray[i] = colorsTypedArray.getColor(i, 0);
        }
        colorsTypedArray.recycle();

        return retColorsArray;
    }
}
