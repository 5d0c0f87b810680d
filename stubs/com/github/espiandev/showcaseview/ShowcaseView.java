// Stand-in for ShowcaseView: not the real library; a plain dimmed overlay with a title, a text, an OK button and a ring round the target.
package com.github.espiandev.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This stub dims the whole screen and draws only a ring. The library instead cuts a clear showcase
 * hole around the target.
 */
public class ShowcaseView extends RelativeLayout implements View.OnClickListener {
    public static class ConfigOptions {
        public int showcaseId;
        public boolean noButton;
        public int insert;
        public int shotType;
    }

    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView showcaseView);

        void onShowcaseViewShow(ShowcaseView showcaseView);
    }

    private final int showcaseId, shotType;
    private final boolean shot;
    private final View target;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1;
    private OnShowcaseEventListener listener;

    /** Options are copied, as callers reuse one ConfigOptions. Touches outside the button reach the views below. */
    private ShowcaseView(Activity a, View target, int titleRes, int detailRes, ConfigOptions o) {
        super(a);
        this.target = target;
        showcaseId = o.showcaseId;
        shotType = o.shotType;
        shot = shotType == 1 && a.getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).getBoolean("hasShot" + showcaseId, false);
        setVisibility(GONE);
        setBackgroundColor(0xB0000000);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ring.setColor(Color.WHITE);
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(text(a, titleRes, 22));
        box.addView(text(a, detailRes, 16));
        if (!o.noButton) {
            Button ok = new Button(a);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(this);
            box.addView(ok, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(box, lp);
    }

    private static TextView text(Context c, int res, int sp) {
        TextView t = new TextView(c);
        t.setText(res);
        t.setTextSize(sp);
        t.setTextColor(Color.WHITE);
        if (sp > 20) t.setTypeface(Typeface.DEFAULT_BOLD);
        return t;
    }

    /** Added hidden; show() makes it visible unless it is a one-shot showcase already shot. */
    public static ShowcaseView insertShowcaseView(View target, Activity a, int titleRes, int detailRes, ConfigOptions o) {
        ShowcaseView sv = new ShowcaseView(a, target, titleRes, detailRes, o);
        View parent = o.insert == 0 ? a.getWindow().getDecorView() : a.findViewById(android.R.id.content);
        ((ViewGroup) parent).addView(sv, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return sv;
    }

    public static ShowcaseView insertShowcaseView(int viewId, Activity a, int titleRes, int detailRes, ConfigOptions o) {
        View v = a.findViewById(viewId);
        return v == null ? null : insertShowcaseView(v, a, titleRes, detailRes, o);
    }

    /** Type 0 is the action bar's home item; without such a view the showcase has no target. */
    public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity a, int titleRes, int detailRes, ConfigOptions o) {
        return insertShowcaseView(a.findViewById(type == 0 ? android.R.id.home : itemId), a, titleRes, detailRes, o);
    }

    public void setShowcaseIndicatorScale(float s) {
        scale = s;
        invalidate();
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener l) {
        listener = l;
    }

    /**
     * Does nothing in this stub, while the library animates a hand moving from the start point to
     * the end point.
     */
    public void animateGesture(float startX, float startY, float endX, float endY) {}

    public void show() {
        if (shot) return;
        if (listener != null) listener.onShowcaseViewShow(this);
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (listener != null) listener.onShowcaseViewHide(this);
        setVisibility(GONE);
    }

    public void onClick(View v) {
        if (shotType == 1) getContext().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).edit().putBoolean("hasShot" + showcaseId, true).apply();
        hide();
    }

    @Override
    protected void onDraw(Canvas c) {
        if (target == null || !target.isShown()) return;
        int[] t = new int[2], me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        // Worked example: a 48-pixel target with a 4-pixel stroke and a scale of 1 gives a radius
        // of 24 + 8 = 32.
        float r = scale * (Math.max(target.getWidth(), target.getHeight()) / 2f + 2 * ring.getStrokeWidth());
        c.drawCircle(t[0] - me[0] + target.getWidth() / 2f, t[1] - me[1] + target.getHeight() / 2f, r, ring);
    }
}
