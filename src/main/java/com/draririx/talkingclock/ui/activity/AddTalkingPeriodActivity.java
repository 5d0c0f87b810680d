/*
 * Lets the user add a new period to a talking item or edit an existing one, then hands the result
 * back to the caller. onCreate takes the item from saved state or the intent and picks an index.
 * An out-of-range index means a new period, which is appended to the item. The fragment and the
 * time chart view both get the same item object. Save returns RESULT_SAVE with the index and the
 * fragment's saved period, and delete returns RESULT_DELETE with the index after a confirmation
 * dialog. Leaving any other way lets onDestroy remove the files of an unsaved period.
 */
package com.draririx.talkingclock.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.generic.ActivityGoesForegroundActivity;
import com.draririx.talkingclock.ui.fragment.AddTalkingPeriodFragment;
import com.draririx.talkingclock.ui.view.TimeChartHorizontallScrollView;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;

import java.util.HashMap;
import java.util.Map;

public class AddTalkingPeriodActivity extends ActivityGoesForegroundActivity implements TimeChartHorizontallScrollView.OnTimeChartScaleAndPanRequestListener {

	public static final String EXTRA_TALKING_ITEM = "talking_item";
	public static final String EXTRA_TALKING_PERIOD_INDEX = "talking_period_index";
	public static final String EXTRA_TALKING_PERIOD = "talking_period";
	public static final String EXTRA_TALKING_PERIOD_INITIAL_START_SECONDS = "talking_period_initial_start_seconds";

	public static final int RESULT_SAVE = 123;
	public static final int RESULT_DELETE = 124;

	private AddTalkingPeriodFragment addTalkingPeriodFragment;
	private int talkingPeriodIndex;
	private TalkingItem talkingItem;

	private boolean isMoreThanOnePeriod = false;
	private boolean finishingWithResult;

	private TimeChartHorizontallScrollView timeChartHorizontallScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Saved state is read before the intent, so edits and a period appended before recreation
		// are kept rather than rebuilt from the original extra.
		if (savedInstanceState != null)
			talkingItem = (TalkingItem) savedInstanceState
					.getSerializable(EXTRA_TALKING_ITEM);
		else
			talkingItem = (TalkingItem) getIntent().getSerializableExtra(
					EXTRA_TALKING_ITEM);

		// With no index extra, the default is size(), which is out of range and so means "add a
		// new period"; after recreation the saved item already holds that period as its last one.
		talkingPeriodIndex = getIntent().getIntExtra(EXTRA_TALKING_PERIOD_INDEX,
				talkingItem.getTalkingPeriods().size() - (savedInstanceState != null ? 1 : 0));

		// Computed before any append. The delete item is shown when the item already has several
		// periods or a new period is being added. Example: one period with index 0 gives false and
		// the delete item is hidden; one period with index 1 gives true.
		isMoreThanOnePeriod = talkingItem.getTalkingPeriods().size() > 1
				|| talkingPeriodIndex < 0
				|| talkingPeriodIndex >= talkingItem.getTalkingPeriods().size();

		int titleresId;
		// An in-range index edits that period. Otherwise a new period is built with start seconds
		// from the extra (-1 when absent), appended, and the index moves to it. Example: 3 periods
		// and index 3 leads to an append, size 4, index 3.
		if (talkingPeriodIndex >= 0
				&& talkingPeriodIndex < talkingItem.getTalkingPeriods().size()) {
			titleresId = R.string.add_talking_period_title_edit;
		} else {
			TalkingPeriod talkingPeriod = new TalkingPeriod();
			talkingPeriod.setStartSeconds(getIntent().getIntExtra(
					EXTRA_TALKING_PERIOD_INITIAL_START_SECONDS, -1));
			talkingPeriod.setEnabledInBackground(true);
			talkingItem.getTalkingPeriods().add(talkingPeriod);
			talkingPeriodIndex = talkingItem.getTalkingPeriods().size() - 1;
			titleresId = R.string.add_talking_period_title_add;
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_talking_period_activity);

		addTalkingPeriodFragment = (AddTalkingPeriodFragment) getSupportFragmentManager()
				.findFragmentById(R.id.addTalkingPeriodFragment);

		timeChartHorizontallScrollView = (TimeChartHorizontallScrollView) findViewById(R.id.timeChartHorizontallScrollView);

		setTitle(titleresId);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(titleresId);

		// The fragment edits the period at this index inside talkingItem, and the chart is given
		// that same object, so both see the same data.
		addTalkingPeriodFragment.setTalkingPeriod(talkingItem,
				talkingPeriodIndex, true);
		addTalkingPeriodFragment
				.setOnTimeChartScaleAndPanRequestListener(this);

		timeChartHorizontallScrollView.setTalkingItem(talkingItem);

		// Logged only on the first creation, not after recreation.
		if (savedInstanceState == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("IS_MANUAL", String.valueOf(talkingItem.isManual()));
			GoogleAnalyticsUtils.logEvent(this, "ENTER_ADD_TALKING_ITEM",
					params);
		}
	}

	/**
	 * Called by the fragment, which asks the chart to fit its view to the item's content.
	 */
	@Override
	public void onTimeChartScaleAndPanRequestListener() {
		timeChartHorizontallScrollView.scaleAndPanToContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This key equals EXTRA_TALKING_ITEM, which onCreate reads back.
		outState.putSerializable("talking_item", talkingItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs only when leaving without save or delete. A saved period whose id is zero or less
		// has its files removed; finishing with a result sets the flag, so those files are kept.
		if (isFinishing() && !finishingWithResult) {
			TalkingPeriod savedTalkingPeriod = addTalkingPeriodFragment != null ? addTalkingPeriodFragment
					.getSavedTalkingPeriod() : null;
			if (savedTalkingPeriod != null && savedTalkingPeriod.getId() <= 0) {
				TalkingPeriodFilesHelper.removeTalkingPeriodFiles(
						AddTalkingPeriodActivity.this, savedTalkingPeriod);
			}
		}
	}

	/**
	 * The flag is set before finish() so onDestroy does not remove the files of the period being
	 * returned.
	 */
	private void doSaveAndFinishWithResult() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_TALKING_PERIOD_INDEX, talkingPeriodIndex);
		intent.putExtra(EXTRA_TALKING_PERIOD, addTalkingPeriodFragment
				.getSavedTalkingPeriod());
		setResult(RESULT_SAVE, intent);
		finishingWithResult = true;
		finish();
	}

	/**
	 * Only the index is returned; the caller decides what to delete.
	 */
	private void doDeleteAndFinishWithResult() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_TALKING_PERIOD_INDEX, talkingPeriodIndex);
		setResult(RESULT_DELETE, intent);
		finishingWithResult = true;
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.add_talking_period_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Visibility comes from the flag fixed in onCreate.
		menu.findItem(R.id.deleteItem).setVisible(isMoreThanOnePeriod);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		// Up acts like back, so it finishes without a result. In the delete dialog, "no" has no
		// listener and only closes the dialog.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		else if (item.getItemId() == R.id.saveItem)
			doSaveAndFinishWithResult();
		else if (item.getItemId() == R.id.deleteItem) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(R.string.add_talking_period_dialog_delete_text);
			builder.setNegativeButton(R.string.generic_no, null);
			builder.setPositiveButton(R.string.generic_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doDeleteAndFinishWithResult();
						}
					});
			builder.show();
		} else
			retValue = super.onOptionsItemSelected(item);
		return retValue;
	}

}
