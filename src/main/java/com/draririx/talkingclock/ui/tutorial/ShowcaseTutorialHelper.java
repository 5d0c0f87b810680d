/*
 * Base for the tutorial helpers: holds the current showcase in sv and one options object that
 * subclasses rewrite before each insert. Shot flags live in the "showcase_internal" preferences
 * under "hasShot" plus the id, e.g. id 101 is stored as "hasShot101". Hand offsets are converted
 * from dp to pixels once, in the constructor.
 */
package com.draririx.talkingclock.ui.tutorial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.draririx.libs.util.Utils;

public class ShowcaseTutorialHelper {
    /**
     * These ids form the stored preference keys, so changing one makes a tutorial already seen
     * show again.
     */
    public static final int SHOWCASE_MAIN_MASTER_SWITCH = 100;
    public static final int SHOWCASE_MAIN_QUICK_CLOCK = 101;
    public static final int SHOWCASE_MAIN_ACTIVE_ITEMS = 102;
    public static final int SHOWCASE_ADD_TALKING_ITEM_TIME_GRAPH_VIEW = 300;
    public static final int SHOWCASE_SHOW_CLOCK_QUICK_CLOCK2 = 200;

    /**
     * Only type 1 reads or writes shot flags; with any other value hasShot always returns false.
     */
    private static int SHOT_TYPE = 1;
    private static final int SHOWCASE_HAND_X_OFFSET_DP = 18;
    protected ShowcaseView sv;
    protected final ShowcaseView.ConfigOptions mOptions = new ShowcaseView.ConfigOptions();
    protected final Activity mActivity;
    /**
     * Vertical tap offset of 20 dp in pixels, used by the subclasses' gestures.
     */
    protected final int showcaseHandYClickOffset;
    protected final int showcaseHandXOffsetPx;

    public ShowcaseTutorialHelper(Activity ctx) {
        mActivity = ctx;

        mOptions.insert = 0;
        mOptions.shotType = SHOT_TYPE;
        showcaseHandXOffsetPx = Utils.getPixels(ctx, SHOWCASE_HAND_X_OFFSET_DP);
        showcaseHandYClickOffset = Utils.getPixels(ctx, 20);
    }

    /**
     * Dismisses through the showcase's click handler, as a tap would, unlike hide(), which calls
     * hide() directly.
     */
    public void saveAndHide() {
        if (sv != null && sv.isShown()) {
            sv.onClick(null);
        }
    }

    /**
     * Returns true only when a visible showcase was closed, so the activity can consume the back
     * press.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (sv != null && sv.isShown()) {
            handled = true;
            sv.onClick(null);
        }
        return handled;
    }

    public void hide() {
        if (sv != null && sv.isShown()) {
            sv.hide();
        }
    }

    /**
     * Shifts both x points left by the 18 dp hand offset, e.g. a start x of 0 becomes minus that
     * pixel value; sv must be non-null.
     */
    public void animateGestureWithXHandOffset(float offsetStartX, float offsetStartY, float offsetEndX, float offsetEndY) {
        sv.animateGesture(offsetStartX - showcaseHandXOffsetPx, offsetStartY, offsetEndX - showcaseHandXOffsetPx, offsetEndY);
    }

    public boolean hasShot(ShowcaseView.ConfigOptions options) {
        return hasShot(mActivity, options.showcaseId);
    }

    /**
     * Reads through the application context, so it works with any Context and the same preference
     * file markAsShot writes.
     */
    public static boolean hasShot(Context ctx, int showcaseId) {
        return SHOT_TYPE == 1
                && ctx.getApplicationContext().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE)
                        .getBoolean("hasShot" + showcaseId, false);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void markAsShot(ShowcaseView.ConfigOptions options) {
        // apply() exists only from Gingerbread, so older versions write synchronously with
        // commit().
        if (options.shotType == 1) {
            SharedPreferences prefs = mActivity.getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                prefs.edit().putBoolean("hasShot" + options.showcaseId, true).commit();
            } else {
                prefs.edit().putBoolean("hasShot" + options.showcaseId, true).apply();
            }
        }
    }
}
