// Stand-in for GlowPadBackport's GlowPadView: not the real library; a handle between two solid target circles, left = target 0 (red, "Dismiss"), right = target 2 (blue, "Snooze"); a release over a target triggers it.
package net.sebastianopoggi.ui.GlowPadBackport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {
    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onGrabbedStateChange(View v, int handle);

        void onTrigger(View v, int target);

        void onFinishFinalAnimation();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTriggerListener listener;
    private boolean showTargets = true, pinged;

    public GlowPadView(Context c, AttributeSet a) { super(c, a); }

    public void setShowTargetsOnIdle(boolean show) { showTargets = show; invalidate(); }
    public void setOnTriggerListener(OnTriggerListener l) { listener = l; }

    /** Pulses the handle. */
    public void ping() { pinged = !pinged; invalidate(); }

    /** Does what a release over the target does: grabbed, trigger, released, finished. */
    private void trigger(int target) {
        if (listener == null) return;
        listener.onGrabbed(this, 0);
        listener.onTrigger(this, target);
        listener.onReleased(this, 0);
        listener.onFinishFinalAnimation();
    }

    private float radius() { return Math.min(getWidth(), getHeight()) / 10f; }
    private float targetX(int t) { return getWidth() / 2f + (t - 1) * Math.min(getWidth(), getHeight()) * 0.35f; }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the point of release matters, and a touch-down on the handle is not needed. Grab
        // and release callbacks also come only together with a trigger, while the library reports
        // grab and release even when no target is hit.
        if (e.getAction() == MotionEvent.ACTION_UP)
            for (int t = 0; t <= 2; t += 2)
                if (Math.hypot(e.getX() - targetX(t), e.getY() - getHeight() / 2f) < 1.5f * radius()) trigger(t);
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        float r = radius(), y = getHeight() / 2f;
        paint.setColor(Color.WHITE);
        // Ping only toggles the handle between two sizes, while the library plays a ripple
        // animation.
        c.drawCircle(getWidth() / 2f, y, pinged ? 1.2f * r : r, paint);
        if (!showTargets) return;
        paint.setColor(0xFFE53935);
        c.drawCircle(targetX(0), y, r, paint);
        paint.setColor(0xFF1E88E5);
        c.drawCircle(targetX(2), y, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r / 2);
        c.drawText("Dismiss", targetX(0), y + r / 6, paint);
        c.drawText("Snooze", targetX(2), y + r / 6, paint);
    }
}
