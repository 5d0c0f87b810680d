/*
 * Shows a bar for one talking item: its label, frequency, next spoken time and the period it is in
 * now, and asks the user what to do once the item has no period left. An item is passed in
 * directly or reloaded from the database by id. Each set or query runs
 * ActiveItemsListFragment.recalculateRemainingSecondsForItem on the shared sectionItem for the
 * current time, then redraws from the talkingPeriod and startsInFuture it holds. The host reads
 * the time to show and the flip direction from that same sectionItem.
 */
package com.draririx.talkingclock.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.CheatSheet;
import com.draririx.libs.util.SpannableUtils;
import com.draririx.libs.util.typeface.RobotoBoldTypeface;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.adapter.ActiveTalkingItemsAdapter;
import com.draririx.talkingclock.ui.fragment.ActiveItemsListFragment;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.nineoldandroids.view.ViewHelper;

public class ShowClockTalkingPeriodBar extends FrameLayout {
    /**
     * Used for innerWrapper when the period isn't active or the item has no period left; 1.0 is
     * used otherwise.
     */
    private static final float ALPHA_DISABLED = 0.35f;

    private View backImageView;
    private View innerWrapper;

    private TextView labelView;
    private TextView frequencyView;
    private TextView nextSpokenView;
    private TextView startEndView;

    /**
     * One instance is reused for every refresh; when the item is set to null no recalculation
     * runs, so its period fields keep their last values.
     */
    private ActiveItemsListFragment.SectionItem sectionItem = new ActiveItemsListFragment.SectionItem();

    /**
     * Checked before opening, so a redraw doesn't stack a second dialog while this one is showing;
     * both buttons clear it.
     */
    private AlertDialog talkingItemFinishedDialog;
    /**
     * -1 means no id was given, and refreshTalkingItem then does nothing.
     */
    private long talkingItemId = -1;

    public ShowClockTalkingPeriodBar(Context context) {
        super(context);
        init();
    }

    public ShowClockTalkingPeriodBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.show_clock_talking_period_bar, this, true);
        backImageView = findViewById(R.id.backImageView);

        innerWrapper = findViewById(R.id.innerWrapper);
        startEndView = (TextView) findViewById(R.id.startEndView);
        labelView = (TextView) findViewById(R.id.labeliew);
        frequencyView = (TextView) findViewById(R.id.frequencyView);
        nextSpokenView = (TextView) findViewById(R.id.nextSpokenView);
        CheatSheet.setup(backImageView);
    }

    public void setOnBackListener(OnClickListener backClickListener) {
        backImageView.setOnClickListener(backClickListener);
    }

    public void setTalkingItemId(long talkingItemId) {
        this.talkingItemId = talkingItemId;
    }

    /**
     * Reloads by id so edits saved elsewhere show up; if getById returns null the bar is hidden as
     * with setTalkingItem(null).
     */
    public void refreshTalkingItem() {
        if (talkingItemId >= 0) {
            setTalkingItem(
                    new TalkingItemDao().getById(
                            DbHelper.getDbHelper(getContext()), talkingItemId));
        }
    }

    /**
     * A null item skips the recalculation, and the redraw then hides the bar with GONE.
     */
    public void setTalkingItem(TalkingItem talkingItem) {
        sectionItem.talkingItem = talkingItem;
        if (talkingItem != null)
            ActiveItemsListFragment.recalculateRemainingSecondsForItem(sectionItem, System.currentTimeMillis());
        refreshDisplayedTalkingItem();
    }

    private void refreshDisplayedTalkingItem() {

        if (sectionItem.talkingItem == null) {
            setVisibility(GONE);
        } else {
            final boolean masterSwitch = PrefsUtils.isMasterSwitchEnabled(getContext());
            // Active needs all three: a period, the master switch on and the period enabled in
            // background; e.g. with the master switch off, the bar is dimmed to ALPHA_DISABLED
            // even inside a period.
            final boolean talkingPeriodActive = sectionItem.talkingPeriod != null && masterSwitch && sectionItem.talkingPeriod.isEnabledInBackground();

            ActiveTalkingItemsAdapter.setupLabelFrequencyNextSpoken(getContext(), labelView, frequencyView, nextSpokenView, sectionItem, false,
                    masterSwitch, !sectionItem.talkingItem.isQuickClock(), talkingPeriodActive);

            //setup displayed period (start end time and text color)
            if (sectionItem.talkingPeriod != null) {
                startEndView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getContext(), sectionItem.talkingPeriod.getStartSeconds()));
                startEndView.append(" - ");
                if (sectionItem.talkingItem.isQuickClock()) { // only quick_clock could not end
                    // Drawn as a bold infinity sign where the end time would go.
                    startEndView.append(SpannableUtils.formatWithSpans("%1$s", "\u221e", new RobotoBoldTypeface()));
                } else {
                    startEndView.append(ClockUtils.formatTimeWithSpanFromSeconds(getContext(), sectionItem.talkingPeriod.getEndSeconds()));
                }
                final int periodColor = sectionItem.talkingItem.isQuickClock() ? Color.WHITE : ColorUtils.getColorForPeriod(getContext(), sectionItem.talkingItem, sectionItem.talkingPeriod);
                startEndView.setTextColor(periodColor);
                startEndView.setVisibility(VISIBLE);
                ViewHelper.setAlpha(innerWrapper, talkingPeriodActive ? 1.0f : ALPHA_DISABLED);
            } else {
                // A non-null item with no current period is finished; INVISIBLE rather than GONE
                // keeps the row's space in the layout.
                startEndView.setText("");
                startEndView.setVisibility(INVISIBLE);
                ViewHelper.setAlpha(innerWrapper, ALPHA_DISABLED);

                // Each refresh reaches this branch again while the item stays finished, hence the
                // showing check; the cast needs this view to live in an Activity context.
                if ((talkingItemFinishedDialog == null || !talkingItemFinishedDialog.isShowing())
                        && !((Activity) getContext()).isFinishing()) {
                    showTalkingItemFinishedDialog();
                }

            }
        }
    }

    /**
     * Recalculates and redraws first, which can open the finished dialog. While a period has
     * started, returns the time for its talking type; with no period, or one that starts in the
     * future, returns the plain time of day.
     */
    public HoursMinutes getDisplayedTimeAccordingToPeriodTalkingType() {
        if (sectionItem.talkingItem != null) {
            ActiveItemsListFragment.recalculateRemainingSecondsForItem(sectionItem, System.currentTimeMillis());
            refreshDisplayedTalkingItem();
        }
        return sectionItem.talkingPeriod != null && !sectionItem.startsInFuture ?
                MyTalkingReceiver.getHourMinutesForTalkingType(sectionItem.talkingPeriod, false, false) :
                ClockUtils.getRawSecondsFromDayStart();
    }

    /**
     * Inverts the flag only for a TIMER period already under way, e.g. true becomes false; in
     * every other case it is returned unchanged.
     */
    public boolean reverseFlipAnimForTalkingType(boolean flipAnim) {
        return sectionItem.talkingPeriod != null && sectionItem.talkingPeriod.getTalkingType() == TalkingPeriod.TalkingType.TIMER && !sectionItem.startsInFuture ?
                !flipAnim : flipAnim;
    }

    /**
     * Not cancelable, so the user must choose: stay drops the item and hides the bar, and leave
     * finishes the hosting activity.
     */
    private void showTalkingItemFinishedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(R.string.show_clock_talking_item_finished_title);
        builder.setMessage(R.string.show_clock_talking_item_finished_text);
        builder.setNegativeButton(R.string.show_clock_talking_item_finished_stay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                talkingItemFinishedDialog = null;
                setTalkingItem(null);
            }
        });
        builder.setPositiveButton(R.string.show_clock_talking_item_finished_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                talkingItemFinishedDialog = null;
                ((Activity) ShowClockTalkingPeriodBar.this.getContext()).finish();
            }
        });
        talkingItemFinishedDialog = builder.create();
        talkingItemFinishedDialog.show();
    }
}
