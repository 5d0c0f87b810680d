package com.draririx.modernflipclock.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text view of one clock field: centered light digits sized to the view's height.
 */
public class GenericClockFieldBaseTextView extends TextView {

    protected boolean isAnimating;

    public GenericClockFieldBaseTextView(Context context) {
        super(context);
        init();
    }

    public GenericClockFieldBaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GenericClockFieldBaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextColor(Color.WHITE);
    }

    /**
     * Hours look the same as the other fields here.
     */
    public void setIsHoursType() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.6f);
    }
}
