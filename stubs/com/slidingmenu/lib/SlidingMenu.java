// Stand-in for SlidingMenu: not the real library; the menu is a dimmed overlay shown and hidden at once, without sliding.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener { void onOpened(); }

    public interface OnClosedListener { void onClosed(); }

    private OnOpenedListener opened;
    private OnClosedListener closed;
    private View behind;
    private int offset, maxWidth;

    /** Starts hidden; a tap on the dimmed part beside the menu closes it. */
    public SlidingMenu(Context c) {
        super(c);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) { showContent(); }
        });
    }

    /** The menu's view; it takes the touches that land on it. */
    public void setMenu(View v) {
        removeAllViews();
        behind = v;
        v.setClickable(true);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    @Override
    protected void onMeasure(int w, int h) {
        if (behind != null) {
            int width = MeasureSpec.getSize(w) - offset;
            behind.getLayoutParams().width = maxWidth > 0 ? Math.min(width, maxWidth) : width;
        }
        super.onMeasure(w, h);
    }

    /**
     * These setters ignore their arguments, while the library uses them for the menu side, drag
     * areas, shadow and whether dragging works. Here the menu opens and closes only through
     * showMenu, showContent, a tap beside it, or Back.
     */
    public void setMode(int mode) {}
    public void setTouchModeAbove(int mode) {}
    public void setTouchModeBehind(int mode) {}
    public void setShadowDrawable(int res) {}
    public void setShadowWidthRes(int res) {}
    public void setSlidingEnabled(boolean enabled) {}
    public void setBehindOffsetRes(int res) { offset = getResources().getDimensionPixelSize(res); }
    public void setBehindWidthMaxRes(int res) { maxWidth = getResources().getDimensionPixelSize(res); }
    /**
     * Example: a fade degree of 0.5 gives a fixed background alpha of 127. The library instead
     * fades the content as the menu slides.
     */
    public void setFadeDegree(float f) { setBackgroundColor((int) (f * 255) << 24); }
    public void setOnOpenedListener(OnOpenedListener l) { opened = l; }
    public void setOnClosedListener(OnClosedListener l) { closed = l; }

    public boolean isMenuShowing() { return getVisibility() == VISIBLE; }

    /**
     * Opens at once and calls onOpened right away. The library slides the menu open first.
     */
    public void showMenu() {
        if (isMenuShowing()) return;
        setVisibility(VISIBLE);
        if (opened != null) opened.onOpened();
    }

    public void showContent() {
        if (!isMenuShowing()) return;
        setVisibility(GONE);
        if (closed != null) closed.onClosed();
    }
}
