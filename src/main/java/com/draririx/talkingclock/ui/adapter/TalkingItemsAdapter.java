/*
 * Backs a list of talking items where each row shows the label, up to three period rows, the days
 * of week for non-manual items, and a switch bound to the item's background state. getView reuses
 * a recycled row when given one, otherwise inflates a new one, then setItemView rebinds every part
 * of the row. A switch toggle goes through changeItemState, which may warn about muted media
 * volume, hands the change to TalkingItemsEditHelper, and refreshes the list. Until setItems is
 * called the list is empty.
 */
package com.draririx.talkingclock.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.view.TalkingPeriodsFlowLayout;
import com.draririx.talkingclock.util.AudioUtils;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingItemsEditHelper;

import java.util.ArrayList;

public class TalkingItemsAdapter extends BaseAdapter {

	/**
	 * Null until setItems is called; getCount returns 0 and getItem returns null in that state.
	 */
	private ArrayList<TalkingItem> items;
	private Context context;

	private TalkingItemsEditHelper talkingItemsEditHelper;
	/**
	 * Holds the periods chosen for the row being bound; it is a field cleared at the start of each
	 * setItemView call.
	 */
	private ArrayList<TalkingPeriod> talkingPeriodsToBeDisplayedHelperArray = new ArrayList<TalkingPeriod>();

	public TalkingItemsAdapter(RefreshableListIfc refreshableListIfc, Context ctx, DbHelper dbHelperIfc, 
			TalkingItemDao talkingItemDaoIfc) {
		super();
		this.context = ctx;
		// Background state changes are handed to this helper, built from the given db helper, dao
		// and refresh callback.
		this.talkingItemsEditHelper = new TalkingItemsEditHelper(ctx, dbHelperIfc, talkingItemDaoIfc, refreshableListIfc);
	}


	
	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id follows the position, not the item, when the list
		// changes.
		return position;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public TalkingItem getItem(int positon) {
		return items != null ? items.get(positon) : null;
	}

	/**
	 * Keeps the given list reference and redraws the rows at once.
	 */
	public void setItems(ArrayList<TalkingItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = createNewItemView (context);
		} else {
			view = convertView;
		}
		// Because setItemView resets visibility, text and listeners, a recycled row shows none of
		// its previous item's data.
		setItemView(view, getItem(position), position);

		return view;
	}

	protected View createNewItemView(Context context) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.talking_items_list_fragment_list_item, null);

		// Only the switch needs setup at creation; every other part is set in setItemView.
		final CompoundButton switchView = (CompoundButton) view.findViewById(R.id.switchView);

		//the switch must not take the focus away from the list row
		switchView.setFocusable(false);
		switchView.setFocusableInTouchMode(false);



		return view;
	}
	
	protected void setItemView(View view, final TalkingItem item, int position ) {

		final TextView textViewLabel = (TextView) view.findViewById(R.id.textView1);
		final TextView daysOfWeekView = (TextView) view.findViewById(R.id.daysOfWeekView);
		final ViewGroup tableLayout = (ViewGroup) view.findViewById(R.id.tableLayout);
		final CompoundButton switchView = (CompoundButton) view.findViewById(R.id.switchView);

		final boolean isItemEnabledInBackground = item.isEnabledInBackground();
		
		textViewLabel.setText(item.getLabel());

		//hide all period versions until we decide which one could be used
		for (int i = 0; i < tableLayout.getChildCount(); i++) {
			// Period rows inflated for an earlier item stay as children, so a recycled row may
			// hold more rows than this item needs.
			tableLayout.getChildAt(i).setVisibility(View.GONE);
		}

		final int periodsCount = item.getTalkingPeriods().size();

		talkingPeriodsToBeDisplayedHelperArray.clear();
		// At most three periods are shown: the first, the second, and either the third or, when
		// there are more than three, the last. E.g. 5 periods give indexes 0, 1, 4; 3 periods give
		// 0, 1, 2.
		if (periodsCount >= 1) 
			talkingPeriodsToBeDisplayedHelperArray.add(item.getTalkingPeriods().get(0));
		if (periodsCount >= 2) 
			talkingPeriodsToBeDisplayedHelperArray.add(item.getTalkingPeriods().get(1));
		if (periodsCount > 3)
			talkingPeriodsToBeDisplayedHelperArray.add(item.getTalkingPeriods().get(item.getTalkingPeriods().size() - 1));	
		else if (periodsCount >= 3)
			talkingPeriodsToBeDisplayedHelperArray.add(item.getTalkingPeriods().get(2));	

		// A row's colors are grayed when the item is off in background or the master switch is
		// off.
		final boolean useGrayedColors = !isItemEnabledInBackground || !PrefsUtils.isMasterSwitchEnabled(context);
		for (int i = 0; i < talkingPeriodsToBeDisplayedHelperArray.size(); i++) {
			// Missing period rows are inflated and attached to tableLayout here, so its child
			// count only grows across bindings.
			if (i >= tableLayout.getChildCount()) {
				LayoutInflater.from(context).inflate(R.layout.talking_items_list_fragment_list_period_row, tableLayout, true);
			}

			View periodView = tableLayout.getChildAt(i);
			periodView.setVisibility(View.VISIBLE);

			final ImageView threeDotsView = (ImageView) periodView.findViewById(R.id.threeDotsView);

			final View autoViewsContainer = periodView.findViewById(R.id.autoViewsContainer);
			final TextView startEndView = (TextView) periodView.findViewById(R.id.startEndView);
			final TextView frequencyView = (TextView) periodView.findViewById(R.id.frequencyView);


			final View manualViewsContainer = periodView.findViewById(R.id.manualViewsContainer);
			final TextView offsetView = (TextView) periodView.findViewById(R.id.offsetView);
			final TextView durationView = (TextView) periodView.findViewById(R.id.durationView);

			TalkingPeriod period = talkingPeriodsToBeDisplayedHelperArray.get(i);
			


			// Manual items also show offset and duration. When the item is off in background,
			// their start and end become a placeholder.
			if(item.isManual()) {

				// display manual mode
				if(isItemEnabledInBackground)
				{
					startEndView.setText( ClockUtils.formatTimeWithSpanFromSeconds(context,  period.getStartSeconds()));
					startEndView.append(" - ");
					startEndView.append(ClockUtils.formatTimeWithSpanFromSeconds(context, period.getEndSeconds()));
				} else {
					startEndView.setText("__:__ - __:__");
				}
				

				offsetView.setText(formatOffsetForMainActivity(context, period.getOffsetSeconds()));
				durationView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(context,  period.getDurationSeconds(), true, true));
				manualViewsContainer.setVisibility(View.VISIBLE);

			} else {
				//display auto mode
				startEndView.setText( ClockUtils.formatTimeWithSpanFromSeconds(context,  period.getStartSeconds()));
				startEndView.append(" - ");
				startEndView.append(ClockUtils.formatTimeWithSpanFromSeconds(context, period.getEndSeconds()));



				// Auto items hide the manual container, which a recycled row may have left
				// visible.
				manualViewsContainer.setVisibility(View.GONE);
			}

			


							// Both modes set the frequency the same way, with the talking-type
							// icon on the left and the end-event icon on the right.
							frequencyView.setText(ClockUtils.formatTimeHourMinutesSecondsShort(context,  period.getFrequency()));
				frequencyView.setCompoundDrawablesWithIntrinsicBounds(TalkingPeriodsFlowLayout.getImageForTalkingType (period.getTalkingType(), false), 0, 
								TalkingPeriodsFlowLayout.getImageForEndEvent( period.getEndEvent(), false, true), 0);
				frequencyView.requestLayout();
				
			// Dots mark skipped periods: with 5 periods the row at index 2 holds the last period
			// and shows them; with exactly 3 it does not.
			final boolean displayThreeDots = i == 2 && periodsCount >3;
			threeDotsView.setVisibility(displayThreeDots ? View.VISIBLE : View.GONE);
			// Resource 0 clears the image, so a recycled row keeps no dots.
			threeDotsView.setImageResource(displayThreeDots ? R.drawable.ic_three_dots : 0);

			
			final int backgroundColor = ColorUtils.getColorForPeriod(context, item, period, useGrayedColors);
			periodView.setBackgroundColor(backgroundColor);
		}

		// Reset to hidden first because the row may be recycled. It is shown only for non-manual
		// items whose day string is not empty.
		daysOfWeekView.setVisibility(View.GONE);
		if(!item.isManual()) {
			String daysOfWeekString = item.getDaysOfWeek().toString(context, false);
			if(!TextUtils.isEmpty(daysOfWeekString)) {
				daysOfWeekView.setText(daysOfWeekString);
				daysOfWeekView.setVisibility(View.VISIBLE);
			}
		}

		
		//change the switch and launch the background service if it is state is changed
		switchView.setOnCheckedChangeListener(null);
		// The listener was removed just before, so setting the recycled switch's state does not
		// fire changeItemState for the old item.
		switchView.setChecked(isItemEnabledInBackground);
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// alsoReload is true, so a user toggle always refreshes the list even when the
				// helper reports no change.
				changeItemState(item, isChecked, true);
			}

		});
		
		view.setEnabled(PrefsUtils.isMasterSwitchEnabled(context));//if the master switch is disabled we must disable all items

	}



	/**
	 * Zero returns the no-offset string; any other value is formatted with the same flags used for
	 * the duration.
	 */
	public static CharSequence formatOffsetForMainActivity(Context context, int offsetSeconds) {
		return offsetSeconds == 0 ? context.getString(R.string.talking_items_list_no_offset) : 
			ClockUtils.formatOffsetDurationWithSpansFromSeconds(context, offsetSeconds, true, true);
	}


	/**
	 * The muted-volume alert is shown only when turning an item on. The list refreshes if the
	 * helper reports a change or alsoReload is true.
	 */
	public void changeItemState(TalkingItem item, boolean isChecked, boolean alsoReload) {

		if(isChecked)
			AudioUtils.showMediaVolumeAlertIfMuted(context);
		
		final boolean changed = talkingItemsEditHelper.changeTalkingItemBackgroundState(item, isChecked, null, null);

		if(changed || alsoReload) {
			//we have to reload the list to see the changes of the background service
			notifyDataSetChanged();
		}
	}




}
