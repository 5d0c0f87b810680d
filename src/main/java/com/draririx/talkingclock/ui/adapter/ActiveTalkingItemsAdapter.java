/*
 * Binds the sectioned list of active items, where each section has a string header and rows of
 * ActiveItemsListFragment.SectionItem with no footer. Each row shows a label, the period frequency
 * with its talking-type and end-event icons, and a countdown to the next talk or alarm. The row
 * binding lives in the public static setupLabelFrequencyNextSpoken, so it can be called without an
 * adapter instance. Its boolean flags choose the icon style, whether frequency text and the
 * end-event icon appear, and whether the countdown is visible.
 */
package com.draririx.talkingclock.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draririx.libs.section.Section;
import com.draririx.libs.section.SectionAdapter;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.fragment.ActiveItemsListFragment;
import com.draririx.talkingclock.ui.view.TalkingPeriodsFlowLayout;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;

/**
 * This adapter is used to show the active items list in main activity
 */
public class ActiveTalkingItemsAdapter extends SectionAdapter<String, ActiveItemsListFragment.SectionItem, Void>{

	public ActiveTalkingItemsAdapter(Context context) {
		super(context);
		setDisableItemClickListener(true);//list item click listener should not be used here 
	}

	@Override
	public void onSectionItemClick(ActiveItemsListFragment.SectionItem item, int sectionPosition, int section) {
		//do nothing
	}

	@Override
	protected View createNewItemView(Context context) {
		// Inflated with a null parent, so the inflater applies no layout params from a container
		// to the row root.
		return LayoutInflater.from(getContext()).inflate(R.layout.active_items_list_fragment_list_item, null);
	}

	@Override
	protected void setItemView(View view, ActiveItemsListFragment.SectionItem item, int currentItemPosition,
			Section<String, ActiveItemsListFragment.SectionItem, Void> section, int sectionIndex) {
		TextView labeliew = (TextView) view.findViewById(R.id.labeliew);
		TextView frequencyView = (TextView) view.findViewById(R.id.frequencyView);
		TextView nextSpokenView = (TextView) view.findViewById(R.id.nextSpokenView);
		
		// Flags here are gray-white icons, no frequency text, no end-event icon, and item active
		// so the countdown stays visible.
		setupLabelFrequencyNextSpoken(getContext(), labeliew, frequencyView, nextSpokenView, item, true, false, false, true);
		
	}

	public static void setupLabelFrequencyNextSpoken(Context context, TextView speakItemLabel, 
			TextView periodFrequencyLabel, TextView nextSpokenAtText, ActiveItemsListFragment.SectionItem item, boolean useGrayWhiteIcons, boolean showFrequency, boolean showEndEventIcon, boolean isItemActive) {
		// TextUtils.isEmpty covers both null and empty labels; either falls back to a default
		// string formatted with the item id.
		speakItemLabel.setText(TextUtils.isEmpty(item.talkingItem.getLabel()) ? context.getString(R.string.talking_items_list_fragment_label_default, item.talkingItem.getId()) : item.talkingItem.getLabel());

		// Quick-clock items always get white text; other items get the period color, computed even
		// before the null check on the period below.
		speakItemLabel.setTextColor(item.talkingItem.isQuickClock() ? Color.WHITE :  
			ColorUtils.getColorForPeriod(context, item.talkingItem, item.talkingPeriod));
		
		if(item.talkingPeriod!=null) {

			// For quick-clock items, frequency text needs the period enabled in background; e.g.
			// showFrequency true, quick clock, period disabled gives null text.
			final boolean displayFreq = showFrequency && (!item.talkingItem.isQuickClock() || item.talkingPeriod.isEnabledInBackground()); 
			
			periodFrequencyLabel.setText(displayFreq ? ClockUtils.formatTimeHourMinutesSecondsShort(context, 
					item.talkingPeriod.getFrequency() ) : null);
			
			// The space separates the frequency text from the right-hand end-event drawable, so it
			// is added only when both appear.
			if(displayFreq && showEndEventIcon) {
				periodFrequencyLabel.append(" ");
			}
			
			
			// Only when gray-white icons are off does a quick-clock item get the quick clock icon;
			// otherwise the icon follows the period's talking type.
			final int periodImageIconToAdd = item.talkingItem.isQuickClock() && !useGrayWhiteIcons ? R.drawable.ic_quick_clock : 
				TalkingPeriodsFlowLayout.getImageForTalkingType( item.talkingPeriod.getTalkingType(), useGrayWhiteIcons);
			

			// Left drawable is the talking-type icon; right is the end-event icon, or 0 (none)
			// when showEndEventIcon is false.
			periodFrequencyLabel.setCompoundDrawablesWithIntrinsicBounds(periodImageIconToAdd, 
					0, showEndEventIcon ? TalkingPeriodsFlowLayout.getImageForEndEvent( 
							item.talkingPeriod.getEndEvent(), useGrayWhiteIcons ) : 0, 0);
			
		
			if(item.talkingPeriod.isAlarmRinging()) {
				nextSpokenAtText.setText(R.string.active_items_list_fragment_alarm_in_progress);
			} else{
				// The isEndEvent flag picks the prefix, and the formatted remaining seconds are
				// appended after it.
				nextSpokenAtText.setText(item.isEndEvent ? R.string.active_items_list_fragment_alarm_in : 
					R.string.active_items_list_fragment_next_talk_in);
				
				nextSpokenAtText.append(ClockUtils.formatTimeForActiveItemsList(context, item.remainingToNextTalkSeconds));
			}

			
			periodFrequencyLabel.setVisibility(View.VISIBLE);
			// An inactive item keeps its frequency label but loses the countdown line.
			nextSpokenAtText.setVisibility(isItemActive ? View.VISIBLE : View.GONE);
		}else {
			// INVISIBLE keeps the frequency label's space in the row when there is no period,
			// while GONE collapses the countdown.
			periodFrequencyLabel.setVisibility(View.INVISIBLE);
			nextSpokenAtText.setVisibility(View.GONE);
		}
	}

	@Override
	public View createHeaderView(Context context) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.section_list_header_holo, null);
		//the header consumes touches so it does not act as a list item
		view.setClickable(true);
		view.setFocusableInTouchMode(true);
		return view;
	}

	@Override
	public void setHeaderView(View view, String sHeader, int sectionIndex) {
		((TextView) view).setText(sHeader);
	}

	@Override
	public View createFooterView(Context context) {
		// No footer view exists, so setFooterView has nothing to bind.
		return null;
	}

	@Override
	public void setFooterView(View view, Void sFooter, int sectionIndex) {
	}
}
