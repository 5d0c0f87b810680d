/*
 * Lists background-enabled talking items that are not quick clocks in one section, sorted by how
 * soon each next acts, and keeps their countdowns live. refreshList reloads items from the
 * database and rebuilds the section. While the fragment is visible, a one-second timer drives
 * recalculateRemainingSecondsAndNotify, which updates the held rows in place, drops those with
 * nothing pending and re-sorts. One receiver handles both the local refresh broadcasts and the
 * system time-change broadcast; it and the timer start in onStart and stop in onStop.
 */
package com.draririx.talkingclock.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.draririx.libs.section.Section;
import com.draririx.libs.section.SectionList;
import com.draririx.libs.ui.fragment.abs.ActionModeListFragment;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyRefreshListBroadcastReceiver;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.adapter.ActiveTalkingItemsAdapter;
import com.draririx.talkingclock.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ActiveItemsListFragment extends ActionModeListFragment<ActiveItemsListFragment.SectionItem> implements RefreshableListIfc {

	/**
	 * Each row holds the talking item, the period that acts next, the seconds until then, whether
	 * that period has not started, and whether the next event is an end event rather than a
	 * regular talk.
	 */
	static public class SectionItem implements Comparable<SectionItem> {
		public TalkingItem talkingItem;
		public TalkingPeriod talkingPeriod;
		public int remainingToNextTalkSeconds;
		public boolean startsInFuture;
		public boolean isEndEvent;

		@Override
		public int compareTo(SectionItem another) {
			// Rows are ordered ascending by seconds remaining, so the soonest comes first.
			return this.remainingToNextTalkSeconds - another.remainingToNextTalkSeconds;
		}
	}

	private TalkingItemDao talkingItemDao;
	private DbHelper dbHelper;
	private MainActivity mainActivity;

	private ActiveTalkingItemsAdapter adapter;
	private CountDownTimer recalculateRemainingSecondsCountDownTimer;
	private IntentFilter intentFilter;
	private BroadcastReceiver receiver;

	private boolean isBeeingVisible = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof MainActivity) {
			mainActivity = (MainActivity) activity;
		}

		dbHelper = DbHelper.getDbHelper(activity);
		talkingItemDao = new TalkingItemDao();

		adapter = new ActiveTalkingItemsAdapter(getActivity());

		// The total and the interval are both one second, and only onFinish is used, so each run
		// fires once. recalculateRemainingSecondsAndNotify restarts it, making a per-second tick
		// that stops by itself once isBeeingVisible is false.
		recalculateRemainingSecondsCountDownTimer = new CountDownTimer(DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
			public void onTick(long millisUntilFinished) {
				// not used
			}

			public void onFinish() {
				recalculateRemainingSecondsAndNotify();
			}
		};

		intentFilter = new IntentFilter();
		intentFilter.addAction("com.draririx.talkingclock.refresh_all");
		intentFilter.addAction("com.draririx.talkingclock.refresh_manual");
		intentFilter.addAction("com.draririx.talkingclock.refresh_auto");

		receiver = new MyRefreshListBroadcastReceiver(this, false) {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A clock change only shifts the countdowns, so rows are recalculated in place
				// rather than reloaded; the three local refresh actions go to the inherited
				// handling.
				if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
					recalculateRemainingSecondsAndNotify();
				} else {
					super.onReceive(context, intent);
				}
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Cancelling first makes a call during a pending run restart the one-second wait instead of
	 * leaving the earlier run to finish.
	 */
	public void resetRecalculateRemainingSecondsCountDownTimer() {
		recalculateRemainingSecondsCountDownTimer.cancel();
		recalculateRemainingSecondsCountDownTimer.start();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		recalculateRemainingSecondsCountDownTimer = null;
		mainActivity = null;
		dbHelper = null;
		adapter = null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.active_items_list_empty));
		setListAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		isBeeingVisible = true;
		resetRecalculateRemainingSecondsCountDownTimer();
		refreshList();
		// The same receiver is registered twice: with the local broadcast manager for the refresh
		// actions, and with the activity for the system time change. onStop removes both.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
		getActivity().registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
	}

	@Override
	public void onStop() {
		super.onStop();
		recalculateRemainingSecondsCountDownTimer.cancel();
		// Any exception while unregistering is swallowed, so the stop still completes.
		try {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			getActivity().unregisterReceiver(receiver);
		} catch (Throwable th) {
		}
	}

	/**
	 * Becoming visible restarts the tick, while becoming hidden only lets the current run end
	 * without rescheduling.
	 */
	public void setBeeingVisible(boolean isBeeingVisible) {
		this.isBeeingVisible = isBeeingVisible;
		if (isBeeingVisible) {
			resetRecalculateRemainingSecondsCountDownTimer();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, SectionItem item) {
		if (item != null && item.talkingItem != null) {
			Intent intent = new Intent(getActivity(), MyApplication.SHOW_CLOCK_ACTIVITY_CLASS);
			intent.putExtra("talking_item_id", item.talkingItem.getId());
			startActivity(intent);
		}
	}

	@Override
	public void refreshList() {
		if (isAdded()) {
			// Only rows with is_quick_clock=0 are loaded. With the master switch off, an empty
			// list is used instead, so the list empties.
			SectionList<String, SectionItem, Void> sectionList = generateSectionList(PrefsUtils.isMasterSwitchEnabled(getActivity()) ? talkingItemDao.getObjectsFromDb(dbHelper, "is_quick_clock=0") : new ArrayList<TalkingItem>());
			adapter.setSectionList(sectionList);
			if (mainActivity != null) {
				mainActivity.setActionBarActiveItemsSubtitle(sectionList.getRealItemsCount());
			}
		}
	}

	private void recalculateRemainingSecondsAndNotify() {
		if (isBeeingVisible) {
			resetRecalculateRemainingSecondsCountDownTimer();
			// This works on the list the adapter already holds and only updates or removes rows;
			// an item appears again only after refreshList reloads it.
			SectionList<String, SectionItem, Void> sectionList = adapter.getSectionList();
			if (sectionList != null) {
				long currentTimeMillis = System.currentTimeMillis();
				for (Section<String, SectionItem, Void> section : sectionList) {
					// Walking each section backwards lets remove(i) drop a row without shifting
					// the indices still to be visited.
					for (int i = section.size() - 1; i >= 0; i--) {
						SectionItem sectionItem = section.get(i);
						if (!recalculateRemainingSecondsForItem(sectionItem, currentTimeMillis)) {
							section.remove(i);
						}
					}
					Collections.sort(section);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Picks the period that should represent the item and fills the row with it. It returns false
	 * when no period qualifies, which callers use to drop the row. All four fields are reset
	 * first, so an earlier result never leaks into this one.
	 */
	public static boolean recalculateRemainingSecondsForItem(SectionItem sectionItem, long currentTimeMillis) {
		sectionItem.talkingPeriod = null;
		sectionItem.startsInFuture = false;
		sectionItem.remainingToNextTalkSeconds = -1;
		sectionItem.isEndEvent = false;
		for (int i = 0; i < sectionItem.talkingItem.getTalkingPeriods().size(); i++) {
			TalkingPeriod talkingPeriod = sectionItem.talkingItem.getTalkingPeriods().get(i);
			if (talkingPeriod.isEnabledInBackground()) {


				boolean startsInFuture = false;
				boolean isEndEvent = false;
				long talkingPeriodStartMillis = talkingPeriod.getTalkingStartMillis();
				if (talkingPeriodStartMillis > currentTimeMillis) {
					startsInFuture = true;
				}
				// This is the distance between now and the period start in whole seconds, rounded
				// half up: 2400 ms gives 2.9, so 2, and 2600 ms gives 3.1, so 3. For a future
				// start it is the wait until the start; otherwise it is the time elapsed.
				int howLongIsItTalkingSecondsAbs = (int) ((float) Math.abs(currentTimeMillis - talkingPeriodStartMillis) / 1000 + 0.5);

				// A period qualifies if it has not started, is still within its last talk, is
				// within its duration and has an end event, or has an alarm snoozed or ringing.
				if (startsInFuture || howLongIsItTalkingSecondsAbs < talkingPeriod.getLastTalkDuration()
						|| (((howLongIsItTalkingSecondsAbs <= talkingPeriod.getDurationSeconds()) && talkingPeriod.isSomeEndEvent()))
						|| talkingPeriod.isAlarmSnoozedOrRinging()) {

					int remainingToNextTalkSeconds;
					if (startsInFuture) {
						remainingToNextTalkSeconds = howLongIsItTalkingSecondsAbs;
					} else {
						// This gives the seconds to the next multiple of the frequency since the
						// start: a frequency of 900 with 1000 s elapsed gives 900 - 100 = 800.
						remainingToNextTalkSeconds = talkingPeriod.getFrequency() - (howLongIsItTalkingSecondsAbs % talkingPeriod.getFrequency());
						// The end of the period becomes the next event when talks are over or the
						// next tick lands exactly on the end. For example, past the last talk, a
						// duration of 1800 with 1600 s elapsed leaves 200 s.
						if ((howLongIsItTalkingSecondsAbs >= talkingPeriod.getLastTalkDuration() || howLongIsItTalkingSecondsAbs + remainingToNextTalkSeconds == talkingPeriod.getDurationSeconds()) && talkingPeriod.isSomeEndEvent()) {
							isEndEvent = true;
						}
						if (isEndEvent) {
							remainingToNextTalkSeconds = talkingPeriod.getDurationSeconds() - howLongIsItTalkingSecondsAbs;
						}
					}

					long elapsedRealTime = SystemClock.elapsedRealtime();
					// A positive elapsedSnoozedMillis is a moment on the
					// SystemClock.elapsedRealtime scale. The truncated seconds until it replace
					// the countdown when none is set or the snooze comes no later, and they count
					// as an end event.
					if (talkingPeriod.getElapsedSnoozedMillis() > 0) {
						int secondsToSnooze = (int) ((talkingPeriod.getElapsedSnoozedMillis() - elapsedRealTime) / 1000);
						if (remainingToNextTalkSeconds < 0 || secondsToSnooze <= remainingToNextTalkSeconds) {
							remainingToNextTalkSeconds = secondsToSnooze;
							isEndEvent = true;
						}
					}

					// An end event beats a regular tick even when it is later; of two of a kind the
					// sooner wins, whatever the order of the periods.
					if (sectionItem.talkingPeriod == null || isEndEvent == sectionItem.isEndEvent && remainingToNextTalkSeconds < sectionItem.remainingToNextTalkSeconds || isEndEvent && !sectionItem.isEndEvent) {
						sectionItem.startsInFuture = startsInFuture;
						sectionItem.talkingPeriod = talkingPeriod;
						sectionItem.remainingToNextTalkSeconds = remainingToNextTalkSeconds;
						sectionItem.isEndEvent = isEndEvent;
					}
				}
			} else if (sectionItem.talkingItem.isQuickClock()) {
				// For a quick clock, a period not enabled in the background is taken with zero
				// seconds left, overwriting any earlier choice; of several such periods, the last
				// one wins.
				sectionItem.startsInFuture = false;
				sectionItem.talkingPeriod = talkingPeriod;
				sectionItem.remainingToNextTalkSeconds = 0;
				sectionItem.isEndEvent = false;
			}
		}
		return sectionItem.talkingPeriod != null;
	}

	/**
	 * Builds one section from the enabled items that have a qualifying period. Rows keep database
	 * order until the next per-second recalculation sorts them. The section is added only if it is
	 * non-empty.
	 */
	private SectionList<String, SectionItem, Void> generateSectionList(ArrayList<TalkingItem> talkingItems) {
		long currentTimeMillis = System.currentTimeMillis();
		SectionList<String, SectionItem, Void> sectionList = new SectionList<String, SectionItem, Void>();
		Section<String, SectionItem, Void> section = new Section<String, SectionItem, Void>(getString(R.string.active_items_list_fragment_nearest_talks));
		for (TalkingItem talkingItem : talkingItems) {
			if (talkingItem.isEnabledInBackground()) {
				SectionItem sectionItem = new SectionItem();
				sectionItem.talkingItem = talkingItem;
				if (recalculateRemainingSecondsForItem(sectionItem, currentTimeMillis)) {
					section.add(sectionItem);
				}
			}
		}
		if (section.size() > 0) {
			sectionList.add(section);
		}
		return sectionList;
	}
}
