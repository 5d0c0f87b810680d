/*
 * Lays out one card per talking period of an item, followed by a card for adding a new period.
 * setTalkingItem must run first; refreshTalkingPeriods then matches the attached children to the
 * period list. It rebinds views taken by position from a growing bank, inserts or removes views
 * until the counts agree, and moves the add card to the end. Clicks and removals reach
 * OnTalkingPeriodOperationsListener as list indexes, and the add card reports the index one past
 * the last period. Static helpers map talking types and end events to icon resources, with
 * gray-white variants for the disabled state.
 */
package com.draririx.talkingclock.ui.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draririx.libs.ui.view.TwoColumnLayout;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.drawable.ColorFrameDrawable;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;

import java.util.ArrayList;

public class TalkingPeriodsFlowLayout extends TwoColumnLayout {

    private TalkingItem talkingItem;
    /**
     * Null until setTalkingItem runs, which is what refreshTalkingPeriods checks.
     */
    private ArrayList<TalkingPeriod> talkingPeriods;
    /**
     * Entry i is the view for period i, so a refresh rebinds the same view instead of inflating a
     * new one; views removed from the layout stay here for later reuse.
     */
    private ArrayList<View> talkingPeriodsViewsBank;

    /**
     * Created once and appended last on every refresh.
     */
    private View addTalkingPeriodDummyView;
    private OnTalkingPeriodOperationsListener onTalkingPeriodOperationsListener;

    /**
     * For the add card, onTalkingPeriodClicked gets the list size as index; onTalkingPeriodRemoved
     * only comes from the long-click menu.
     */
    public interface OnTalkingPeriodOperationsListener {

        public void onTalkingPeriodClicked(View v, int index);

        public void onTalkingPeriodRemoved(int index);

    }

    public TalkingPeriodsFlowLayout(Context context) {
        super(context);
        init();
    }

    public TalkingPeriodsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TalkingPeriodsFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        talkingPeriodsViewsBank = new ArrayList<View>();
    }

    /**
     * Must be called before refreshTalkingPeriods. Two views are pre-created, and more are
     * inflated on demand. Calling this again appends two more to the bank, which then shifts
     * nothing, because lookup is by index and existing entries are kept. The add card is created
     * once and kept, so an attached one stays the only add card.
     */
    public void setTalkingItem(TalkingItem talkingItem) {
        this.talkingItem = talkingItem;
        this.talkingPeriods = talkingItem.getTalkingPeriods();

        // preparación de todos los elementos view que controlarían cada periodo
        // y la vista de añadir periodos

        talkingPeriodsViewsBank.add(createNewTalkingPeriodView());
        talkingPeriodsViewsBank.add(createNewTalkingPeriodView());

        if (addTalkingPeriodDummyView == null)
            addTalkingPeriodDummyView = createNewAddTalkingPeriodDummyView();
    }

    public void refreshTalkingPeriods() {
        if (talkingPeriods == null) {
            throw new IllegalStateException("You need to setup the setTalkingItem at first");
        }

        // With a single period no long-click menu is offered, so this menu can't leave an item
        // with none; e.g. 1 period gives false.
        final boolean showDeleteOnLongClickOptionOpenDialog = talkingPeriods.size() > 1;

        // Before the first refresh nothing is attached, so this is -1 and every period view gets
        // inserted.
        final int lastTalkingPeriodsCountInView = getChildCount() - 1; // menos la vista del periodo dummy
        // Positions below the old count already hold their bank view and are only rebound; e.g. 2
        // shown and 4 periods inserts the views for 2 and 3, each ahead of the add card.
        if (lastTalkingPeriodsCountInView < talkingPeriods.size()) {
            // hay que crear un nuevo periodo view
            for (int i = 0; i < talkingPeriods.size(); i++) {
                final View talkingPeriodView = getTalkingPeriodViewByIndex(i);
                if (i >= lastTalkingPeriodsCountInView) {// add new
                    addView(talkingPeriodView, i);
                }
                setupTalkingPeriodView(talkingPeriodView, i, talkingPeriods.get(i), showDeleteOnLongClickOptionOpenDialog);
            }
        } else {
            // Fewer periods than views: extra views are removed. Each removal takes the first
            // surplus view, at index size, and shifts the later ones down to it, so any number of
            // surplus views goes and the add card stays.
            for (int i = 0; i < lastTalkingPeriodsCountInView; i++) {
                // An equal count also lands in this branch and only rebinds; e.g. 4 views and 2
                // periods rebinds 0 and 1, then calls removeViewAt(2) twice.
                if (i < talkingPeriods.size()) {
                    final View talkingPeriodView = getTalkingPeriodViewByIndex(i);
                    setupTalkingPeriodView(talkingPeriodView, i, talkingPeriods.get(i), showDeleteOnLongClickOptionOpenDialog);
                } else {
                    // en prinicipio es la última vista
                    removeViewAt(talkingPeriods.size());
                }
            }
        }

        // setup the addTalkingPeriodDummyView
        setupNewTalkingPeriodDummyView(addTalkingPeriodDummyView, talkingPeriods.size());
        // Removing first lets this run whether or not the card is attached, as addView throws for
        // a view that already has a parent; appending puts it after every period view, including
        // ones just inserted.
        removeView(addTalkingPeriodDummyView);
        addView(addTalkingPeriodDummyView);
    }

    /**
     * When the bank is too short, it is first filled with freshly inflated views; e.g. size 2 and
     * index 4 inflates entries 2, 3 and 4 and returns entry 4.
     */
    private View getTalkingPeriodViewByIndex(int index) {
        final View returnView;
        if (index >= 0 && index < talkingPeriodsViewsBank.size()
                && talkingPeriodsViewsBank.get(index) != null) {
            returnView = talkingPeriodsViewsBank.get(index);
        } else {
            for (int i = talkingPeriodsViewsBank.size(); i <= index; i++) {
                talkingPeriodsViewsBank.add(createNewTalkingPeriodView());
            }
            returnView = talkingPeriodsViewsBank.get(talkingPeriodsViewsBank.size() - 1);
        }
        return returnView;
    }

    private View createNewTalkingPeriodView() {
        // Passing this only supplies layout params (false), so the view stays detached until
        // refreshTalkingPeriods adds it.
        return LayoutInflater.from(getContext()).inflate(R.layout.talking_period_grid_item, this, false);
    }

    /**
     * Listeners are set again on each call so the captured index and the long-click choice match
     * the current list, not the one seen when the view was last used.
     */
    private void setupTalkingPeriodView(
            final View view, final int index, TalkingPeriod talkingPeriod, boolean showDeleteOnLongClickOptionOpenDialog) {
        setBackgroundByPeriod(view, talkingPeriod);

        // obtención de los views
        final TextView startTimeLabel = (TextView) view.findViewById(R.id.startTimeLabel);
        final TextView endTimeLabel = (TextView) view.findViewById(R.id.endTimeLabel);
        final TextView startTimeView = (TextView) view.findViewById(R.id.startTimeView);
        final TextView endTimeView = (TextView) view.findViewById(R.id.endTimeView);
        final ImageView delayAfterStartView = (ImageView) view.findViewById(R.id.delayAfterStartView);
        final TextView frequencyView = (TextView) view.findViewById(R.id.frequencyView);

        // Manual items show offset and duration instead of clock times; the first period's delay
        // icon is hidden, and later ones get one of two icons chosen by isOffsetFromStart.
        if (talkingItem.isManual()) {
            if (index == 0) {
                delayAfterStartView.setVisibility(View.GONE);
            } else {
                delayAfterStartView.setImageResource(talkingPeriod.isOffsetFromStart() ? R.drawable.ic_start_delay_current : R.drawable.ic_start_delay_last);
                delayAfterStartView.setVisibility(View.VISIBLE);
            }

            startTimeLabel.setText(R.string.add_talking_period_offset);
            endTimeLabel.setText(R.string.add_talking_period_duration);

            startTimeView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getContext(), talkingPeriod.getOffsetSeconds(), true, false));
            endTimeView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getContext(), talkingPeriod.getDurationSeconds(), true, false));

        } else {
            delayAfterStartView.setVisibility(View.GONE);

            startTimeLabel.setText(R.string.add_talking_period_start);
            endTimeLabel.setText(R.string.add_talking_period_end);

            startTimeView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getContext(), talkingPeriod.getStartSeconds()));
            endTimeView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getContext(), talkingPeriod.getEndSeconds()));
        }

        final int periodColor = ColorUtils.getColorForPeriod(getContext(), talkingItem, talkingPeriod);
        startTimeView.setTextColor(periodColor);
        endTimeView.setTextColor(periodColor);
        frequencyView.setText(
                ClockUtils.formatTimeHourMinutesSecondsShortWithSamllerSymbols(getContext(),
                        talkingPeriod.getFrequency()));
        // Talking type icon on the left, end event icon on the right; a 0 resource leaves that
        // side empty.
        frequencyView.setCompoundDrawablesWithIntrinsicBounds(
                getImageForTalkingType(talkingPeriod.getTalkingType(), false),
                0,
                getImageForEndEvent(talkingPeriod.getEndEvent(), false),
                0);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTalkingPeriodOperationsListener != null) {
                    onTalkingPeriodOperationsListener.onTalkingPeriodClicked(view, index);
                }
            }
        });

        // Null also clears a listener left on this reused view by an earlier refresh with more
        // periods.
        OnLongClickListener deletePeriodOnLongClickListener = !showDeleteOnLongClickOptionOpenDialog ?
                null :
                new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TalkingPeriodsFlowLayout.this.getContext());
                        builder.setItems(R.array.talking_periods_flow_item_actions, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Item 0 of the actions array is removal; any other choice
                                    // does nothing.
                                    case 0://remove
                                        if (onTalkingPeriodOperationsListener != null) {
                                            onTalkingPeriodOperationsListener.onTalkingPeriodRemoved(index);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        // Set the dialog title
                        builder.setTitle(null);
                        builder.show();
                        return true;
                    }
                };
        view.setOnLongClickListener(deletePeriodOnLongClickListener);
    }

    private View createNewAddTalkingPeriodDummyView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.talking_period_grid_item_new, this, false);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTalkingPeriodOperationsListener != null) {
                    // Reads the size at click time, so the index is one past the last period as
                    // the list stands then.
                    onTalkingPeriodOperationsListener.onTalkingPeriodClicked(view, talkingPeriods.size());
                }
            }
        });
        return view;
    }

    private void setupNewTalkingPeriodDummyView(View addTalkingPeriodDummyView, int index) {
        // Takes the color ColorUtils gives for a null period.
        setBackgroundByPeriod(addTalkingPeriodDummyView, null);
    }

    /**
     * An existing ColorFrameDrawable is recolored in place, so a reused view doesn't get a new
     * drawable on every refresh; colorBar is tinted only when the layout has one.
     */
    private void setBackgroundByPeriod(View view, TalkingPeriod talkingPeriod) {
        int color = ColorUtils.getColorForPeriod(getContext(), talkingItem, talkingPeriod);
        Drawable drawable = view.getBackground();
        if (drawable instanceof ColorFrameDrawable) {
            ((ColorFrameDrawable) drawable).setColor(getContext(), color);
        } else {
            view.setBackgroundDrawable(new ColorFrameDrawable(getContext(), color));
        }

        View colorBar = view.findViewById(R.id.colorBar);
        if (colorBar != null) {
            colorBar.setBackgroundColor(color);
        }
    }

    public void setOnTalkingPeriodOperationsListener(OnTalkingPeriodOperationsListener onTalkingPeriodOperationsListener) {
        this.onTalkingPeriodOperationsListener = onTalkingPeriodOperationsListener;
    }

    /**
     * NOTHING has no icon (0); any type not listed gets the current-time icon.
     */
    public static int getImageForTalkingTypeGrayWhite(TalkingPeriod.TalkingType talkingType) {
        switch (talkingType) {
            case NOTHING:
                return 0;
            case STOPWATCH:
                return R.drawable.ic_time_elapsed_g_w;
            case TIMER:
                return R.drawable.ic_time_left_g_w;
            default:
                return R.drawable.ic_current_time_g_w;
        }
    }

    public static int getImageForTalkingType(TalkingPeriod.TalkingType talkingType, boolean disabled) {
        if (disabled) {
            return getImageForTalkingTypeGrayWhite(talkingType);
        }
        switch (talkingType) {
            case NOTHING:
                return 0;
            case STOPWATCH:
                return R.drawable.ic_time_elapsed;
            case TIMER:
                return R.drawable.ic_time_left;
            default:
                return R.drawable.ic_current_time;
        }
    }

    /**
     * TTS has no icon (0); any end event not listed gets the no-final icon.
     */
    public static int getImageForEndEventGrayWhite(TalkingPeriod.EndEvent endEvent) {
        switch (endEvent) {
            case ALARM:
                return R.drawable.ic_alarm_final_g_w;
            case CUSTOM:
                return R.drawable.ic_own_rec_final_g_w;
            case TTS:
                return 0;
            default:
                return R.drawable.ic_no_final_g_w;

        }
    }

    public static int getImageForEndEvent(TalkingPeriod.EndEvent endEvent, boolean disabled) {
        return getImageForEndEvent(endEvent, disabled, false);
    }

    /**
     * emptyIfNone only affects the colored set: the disabled path returns the gray-white no-final
     * icon regardless, e.g. an unlisted event gives 0 with (false, true) but ic_no_final_g_w with
     * (true, true).
     */
    public static int getImageForEndEvent(TalkingPeriod.EndEvent endEvent, boolean disabled, boolean emptyIfNone) {
        if (disabled) {
            return getImageForEndEventGrayWhite(endEvent);
        }
        switch (endEvent) {
            case ALARM:
                return R.drawable.ic_alarm_final;
            case CUSTOM:
                return R.drawable.ic_own_rec_final;
            case TTS:
                return 0;
            default:
                return emptyIfNone ? 0 : R.drawable.ic_no_final;
        }
    }
}
