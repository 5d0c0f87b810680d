package com.draririx.libs.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.draririx.libs.R;

import java.util.ArrayList;

/**
 * Lays visible children out in two equal columns, pairing them into rows; both views in a row get
 * the taller one's height.
 */
public class TwoColumnLayout extends ViewGroup {

    /* Horizontal spacing between the two columns */
    private int horizontalSpacing;

    /* Vertical spacing between each row of views */
    private int verticalSpacing;
    
    /* An arraylist to save the height of each line */
    private ArrayList<Integer> linesHeight;

    public TwoColumnLayout(Context context) {
        super(context);
        horizontalSpacing = 0;
        verticalSpacing = 0;
        init(null);
    }

    public TwoColumnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public TwoColumnLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        linesHeight = new ArrayList<Integer>();
        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TwoColumnLayout, 0, 0);
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.TwoColumnLayout_android_horizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.TwoColumnLayout_android_verticalSpacing, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Column width comes from the given width, so an unbounded width cannot be split.
        assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        // Measurement will ultimately be computing these values.
        int widthBeforePadding = MeasureSpec.getSize(widthMeasureSpec);
        int width = widthBeforePadding - getPaddingLeft() - getPaddingRight();
        int heightBeforePadding = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightBeforePadding - getPaddingTop() - getPaddingBottom();
        
        // Calculate the width of each column in the layout
        int columnWidth = (width - horizontalSpacing) / 2;

        int childSpecs = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);

        // The content height is the sum of the line heights plus the spacing between lines
        int accumulatedHeight = 0;
        View otherView = null;

        int count = getChildCount();

        // Iterate through all children, measuring them and computing our dimensions
        linesHeight.clear();
        // Counts only visible children, so GONE views do not shift the column pairing.
        int index = 0;
        
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, childSpecs, heightMeasureSpec);
            if (index % 2 == 0) {
                // remember the left column view to match its height with the right one
                otherView = child;
            }else{
                // The row takes the taller height and the shorter view is measured again at that
                // exact height.
                linesHeight.add(Math.max(otherView.getMeasuredHeight(),child.getMeasuredHeight()));
                if(otherView.getMeasuredHeight() != child.getMeasuredHeight()){
                    if(otherView.getMeasuredHeight() > child.getMeasuredHeight()){
                        child.measure(childSpecs, MeasureSpec.makeMeasureSpec(otherView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }else{
                        otherView.measure(childSpecs, MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                }

                // Spacing is added after every row and the extra trailing one is taken off below.
                accumulatedHeight += linesHeight.get(linesHeight.size() - 1) + verticalSpacing;
            }

            index++;
        }
        // The last visible view was alone in the left column
        if (index % 2 == 1) {
            linesHeight.add(otherView.getMeasuredHeight());
            accumulatedHeight += otherView.getMeasuredHeight() + verticalSpacing;
        }
        // Drops the trailing spacing; with no children the height stays 0.
        if(accumulatedHeight > verticalSpacing)
            accumulatedHeight -= verticalSpacing;

        // Wrap the content when unconstrained or when it fits in the allowed height
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ||
                (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && accumulatedHeight < height)) {
            height = accumulatedHeight;
        }

        // Width always fills the given size; height is padding plus content or the allowed height.
        setMeasuredDimension(widthBeforePadding, getPaddingTop() + height + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Relies on linesHeight from the last onMeasure; the children must not change between
        // measure and layout.
        int count = getChildCount();

        // Total width available to us after we remove padding.
        int width = r - l;
        int availableWidth = width - getPaddingLeft() - getPaddingRight();

        int ypos;

        // Calculate the width of each column in the layout
        int columnWidth = (availableWidth - horizontalSpacing) / 2;

        // ypos is the position to begin laying out the children at.
        ypos = getPaddingTop();

        int index = 0;

        // index of the current line.
        int lastLinePos = -1;

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            // Even visible index starts a new row on the left; odd index fills the right and moves
            // ypos down.
            if (index % 2== 0) {
                // left column

                lastLinePos++;
                child.layout(getPaddingLeft(), ypos, getPaddingLeft() + columnWidth, ypos + linesHeight.get(lastLinePos));
            }else{
                // The right column runs to the right padding, so it takes any pixel lost when
                // halving the width.
                child.layout(getPaddingLeft() + columnWidth + horizontalSpacing, ypos, width - getPaddingRight(), ypos + linesHeight.get(lastLinePos));
                ypos += linesHeight.get(lastLinePos) + verticalSpacing;

            }
            index++;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new ViewGroup.LayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return (p instanceof ViewGroup.LayoutParams);
    }
}
