/*
 * Edits one TalkingItem in memory (a new one, or one passed in the launching intent) and writes it
 * out only when the user saves. The item holds a label, a color, a background-enabled switch,
 * repeat days and a list of talking periods. onCreate restores or builds the item, makes sure it
 * has at least one period, and wires the views. refreshTalkingPeriods then keeps the single-period
 * fragment, the flow layout of period tiles and the time chart in step with that shared item.
 * Changes to a period go through AddTalkingPeriodActivity, and onActivityResult applies the
 * returned period by its index. Save goes through TalkingItemsEditHelper and delete through
 * TalkingItemsListFragment; each finishes the activity with a result.
 */
package com.draririx.talkingclock.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.draririx.libs.util.CheatSheet;
import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.generic.ActivityGoesForegroundActivity;
import com.draririx.talkingclock.ui.dialog.ColorPickerDialog;
import com.draririx.talkingclock.ui.dialog.DefaultColorModePickerDialogBuilder;
import com.draririx.talkingclock.ui.fragment.AddTalkingPeriodFragment;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;
import com.draririx.talkingclock.ui.tutorial.AddTalkingItemActivityTutorialHelper;
import com.draririx.talkingclock.ui.view.TalkingPeriodsFlowLayout;
import com.draririx.talkingclock.ui.view.TimeChartHorizontallScrollView;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingItemsEditHelper;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AddTalkingItemActivity extends ActivityGoesForegroundActivity
{

	/**
	 * Extra that carries the deleted TalkingItem in the RESULT_DELETE result.
	 */
	public static final String EXTRA_TALKING_ITEM = "EXTRA_TALKING_ITEM";
	/**
	 * Extra that carries the deleted item's id in the RESULT_DELETE result.
	 */
	public static final String EXTRA_TALKING_ITEM_ID = "EXTRA_TALKING_ITEM_ID";
	/**
	 * Result code set only by doDeleteAndFinishWithResult; a save returns Activity.RESULT_OK
	 * instead.
	 */
	public static final int RESULT_DELETE = 1313;

	/**
	 * Request code checked in onActivityResult to recognise results from AddTalkingPeriodActivity.
	 */
	private static final int REQ_ADD_TALKING_PERIOD_ACTIVITY = 10;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_SELECT_COLOR = 1;
	private static final int DIALOG_SELECT_COLOR_MODE = 2;

	/** the based item to be added or edited */
	private TalkingItem talkingItem;
	/**
	 * True when the launching intent carries a "talking_item" extra. It picks the title and the
	 * analytics event name, and it is the default for isColorSelectionProcessFinished.
	 */
	private boolean isEdit;

	private DbHelper dbHelper;
	/**
	 * Created in onCreate with a TalkingItemDao and used by doSave to persist the item.
	 */
	private TalkingItemsEditHelper talkingItemsEditHelper;

	private CompoundButton switchView;

	private EditText labelView;
	private View selectColorPreviewView;
	private TextView enabledDescView;

	private CompoundButton repeatCheckBox;
	private ViewGroup repeatDaysContainer;

	/**
	 * Filled by generateDaysOfWeekViews. Index i is the display position, not the day value used
	 * by DaysOfWeek.
	 */
	private ToggleButton[] dayOfWeekButtons = new ToggleButton[7];
	/**
	 * Keeps the last day selection while repeat is off, so checking repeat again restores it
	 * instead of starting over.
	 */
	private DaysOfWeek savedDaysOfWeek;

	/**
	 * DateFormatSymbols weekday arrays are indexed by Calendar day constants, with element 0
	 * unused; generateDaysOfWeekViews looks them up with values from DaysOfWeek.DAY_DISPLAY_ORDER.
	 */
	private String[] mShortWeekDayStrings;
	private String[] mLongWeekDayStrings;

	private View repeatCheckBoxAndDaysContainer;
	private TalkingPeriodsFlowLayout talkingPeriodsFlowLayout;
	private AddTalkingPeriodFragment addTalkingPeriodFragment;
	private TimeChartHorizontallScrollView timeChartHorizontallScrollView;

	private View addTalkingPeriodFragmentAndButtonContainer;
	private View talkingPeriodsFlowLayoutContainer;
	private View addNewPeriodButton;

	private AddTalkingItemActivityTutorialHelper addTalkingItemActivityTutorialHelper;

	/**
	 * Once true, the tile grid is shown even when only one period exists. It starts true when the
	 * item already has more than one period, is set by the add-new-period button, and survives
	 * recreation through onSaveInstanceState.
	 */
	private boolean isInGridModeIfThereIsOnlyOnePeriod = false;
	/**
	 * Whether the color prompt flow has ended (picked, cancelled or mode chosen). While false and
	 * the default color mode is 2, onCreate opens the color dialog by itself.
	 */
	private boolean isColorSelectionProcessFinished = false;

	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_talking_item_activity);

		// Starts at the coded value 127, the same value refreshRepeatDaysContainer falls back to
		// when no repeat days were saved.
		savedDaysOfWeek = new DaysOfWeek(127);
		addTalkingItemActivityTutorialHelper = new AddTalkingItemActivityTutorialHelper(this);

		dbHelper = DbHelper.getDbHelper(this);
		talkingItemsEditHelper = new TalkingItemsEditHelper(this, dbHelper, new TalkingItemDao(), null);

		// views
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

		labelView = ((EditText) findViewById(R.id.labelView));
		selectColorPreviewView = findViewById(R.id.selectColorPreviewView);

		switchView = ((CompoundButton) findViewById(R.id.switchView));
		enabledDescView = (TextView) findViewById(R.id.enabledDescView);

		addTalkingPeriodFragment = (AddTalkingPeriodFragment) getSupportFragmentManager()
				.findFragmentById(R.id.addTalkingPeriodFragment);
		addTalkingPeriodFragmentAndButtonContainer = findViewById(R.id.addTalkingPeriodFragmentAndButtonContainer);
		talkingPeriodsFlowLayoutContainer = findViewById(R.id.talkingPeriodsFlowLayoutContainer);

		talkingPeriodsFlowLayout = (TalkingPeriodsFlowLayout) findViewById(R.id.talkingPeriodsFlowLayout);
		addNewPeriodButton = findViewById(R.id.addNewPeriodButton);

		repeatCheckBoxAndDaysContainer = findViewById(R.id.repeatCheckBoxAndDaysContainer);
		repeatCheckBox = ((CompoundButton) findViewById(R.id.repeatCheckBox));

		repeatDaysContainer = ((ViewGroup) findViewById(R.id.repeatDaysContainer));

		timeChartHorizontallScrollView = (TimeChartHorizontallScrollView) findViewById(R.id.timeChartHorizontallScrollView);

		// get the strings used for the days of the week
		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
		mShortWeekDayStrings = dateFormatSymbols.getShortWeekdays();
		mLongWeekDayStrings = dateFormatSymbols.getWeekdays();

		// Read from the intent even after recreation, while talkingItem itself comes from the
		// saved state when there is one.
		isEdit = getIntent().getSerializableExtra("talking_item") != null;

		// Stays false for a new item, so new items start with repeat unchecked.
		boolean savedIsRepeatSet = false;
		// Saved state takes precedence over the intent, so edits made before a recreation such as
		// a rotation are not lost.
		if (savedInstanceState != null)
		{
			talkingItem = (TalkingItem) savedInstanceState.getSerializable("talking_item");
			isInGridModeIfThereIsOnlyOnePeriod = savedInstanceState
					.getBoolean("is_in_grid_mode_if_there_is_only_one_period");
		}
		else
		{
			talkingItem = (TalkingItem) getIntent().getSerializableExtra("talking_item");
		}

		// If the talking item was null, create a new one
		if (talkingItem == null)
		{
			// A new item gets an empty label, starts enabled, takes its manual flag from the
			// "is_manual" extra, and gets its color from the default-by-mode preference.
			talkingItem = new TalkingItem();
			talkingItem.setLabel("");
			talkingItem.setEnabledInBackground(true);
			talkingItem.setManual(getIntent().getBooleanExtra("is_manual", false));
			talkingItem.setColorIndex(PrefsUtils.getTalkingItemDefaultColorByMode(this));
		}
		else
		{
			savedIsRepeatSet = talkingItem.getDaysOfWeek().isRepeatSet();
		}

		// create talking periods if they are not yet created
		if (talkingItem.getTalkingPeriods() == null)
		{
			talkingItem.setNewTalkingPeriods(new ArrayList<TalkingPeriod>());
		}

		// Guarantees at least one period. refreshTalkingPeriods always binds the fragment to index
		// 0 and relies on this.
		if (talkingItem.getTalkingPeriods().size() == 0)
		{
			// create one default talking period if there is no any
			TalkingPeriod talkingPeriod;
			// Manual items start their default period at second 0; automatic ones start at the
			// current seconds since the start of the day.
			if (talkingItem.isManual())
				talkingPeriod = new TalkingPeriod(0, 3600);
			else
			{
				talkingPeriod = new TalkingPeriod(
						ClockUtils.getRawSecondsFromDayStart(false).getTotalSeconds(), 3600);
			}
			talkingPeriod.setEnabledInBackground(true);
			talkingItem.getTalkingPeriods().add(talkingPeriod);
		}

		// Only on first creation; after a recreation the saved flag is kept, so a user who pressed
		// add-new-period with a single period stays in grid mode.
		if (savedInstanceState == null)
			isInGridModeIfThereIsOnlyOnePeriod = (talkingItem.getTalkingPeriods().size() > 1);

		// actionbar
		setTitle(getString(isEdit ? (talkingItem.isManual() ? R.string.add_talking_item_title_edit_manual
				: R.string.add_talking_item_title_edit_auto) : (talkingItem.isManual() ? R.string.add_talking_item_title_add_manual
				: R.string.add_talking_item_title_add_auto)));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getTitle());

		// set view listeners
		addTalkingPeriodFragment
				.setOnTimeChartScaleAndPanRequestListener(new TimeChartHorizontallScrollView.OnTimeChartScaleAndPanRequestListener()
				{
					@Override
					public void onTimeChartScaleAndPanRequestListener()
					{
						timeChartHorizontallScrollView.scaleAndPanToContent();

					}
				});

		// The click goes through addNewPeriodButtonClicked, which switches to grid mode and runs
		// the collapse animation.
		addNewPeriodButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addNewPeriodButtonClicked(addNewPeriodButton);
			}
		});

		// The chart and the flow layout hold the same talkingItem instance, so later list edits
		// show up after a refresh.
		timeChartHorizontallScrollView.setTalkingItem(talkingItem);

		talkingPeriodsFlowLayout.setTalkingItem(talkingItem);
		// Must run after talkingPeriodsFlowLayout.setTalkingItem, because it asks the flow layout
		// to rebuild its tiles from that item.
		refreshTalkingPeriods();

		talkingPeriodsFlowLayout.setOnTalkingPeriodOperationsListener(new TalkingPeriodsFlowLayout.OnTalkingPeriodOperationsListener()
		{
			@Override
			public void onTalkingPeriodRemoved(int index)
			{
				// Deletes the period's files before removing it from the list, so the period
				// object is still available; then refreshes every period view.
				TalkingPeriod periodToBeRemoved = talkingItem.getTalkingPeriods().get(index);
				TalkingPeriodFilesHelper.removeTalkingPeriodFiles(AddTalkingItemActivity.this,
						periodToBeRemoved);
				talkingItem.getTalkingPeriods().remove(index);
				refreshTalkingPeriods();
			}

			@Override
			public void onTalkingPeriodClicked(View v, int indexOf)
			{
				showAddTalkingPeriodActivity(v, indexOf);
			}
		});

		// The text is set before the watcher is added. From then on every edit is copied into
		// talkingItem, so the label survives onSaveInstanceState and is passed on to
		// AddTalkingPeriodActivity.
		labelView.setText(talkingItem.getLabel());
		Utils.setSelectionAfterLastLetter(labelView);
		labelView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				talkingItem.setLabel(labelView.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// set cheatsheet for select color button
		CheatSheet.setup(findViewById(R.id.selectColorPreviewViewWrapper));

		selectColorPreviewView.setBackgroundColor(ColorUtils.getColorForIndex(this,
				talkingItem.getColorIndex()));

		// The switch is read again in doSave; toggling it does not change talkingItem until then.
		switchView.setChecked(talkingItem.isEnabledInBackground());
		enabledDescView.setText(getString(R.string.add_talking_item_enabled_desc));

		// for repeat days
		generateDaysOfWeekViews();

		// Repeat days apply only to automatic items; for manual items the whole row is hidden.
		repeatCheckBoxAndDaysContainer.setVisibility(talkingItem.isManual() ? View.GONE : View.VISIBLE);

		// The change listener is attached below, so this setChecked does not trigger it;
		// refreshRepeatDaysContainer is called directly instead. Example: an item with repeat days
		// keeps them and ticks its buttons, while an item without them is cleared to coded value
		// 0.
		repeatCheckBox.setChecked(savedIsRepeatSet);
		savedDaysOfWeek.set(talkingItem.getDaysOfWeek().getCoded());
		refreshRepeatDaysContainer(savedIsRepeatSet);

		repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean onChecked)
			{
				// Posted so the scroll runs after refreshRepeatDaysContainer below has made the
				// days row visible.
				if (onChecked)
				{
					scrollView.post(new Runnable()
					{
						@Override
						public void run()
						{
							scrollView.smoothScrollTo(0, repeatCheckBoxAndDaysContainer.getBottom());
						}
					});
				}

				refreshRepeatDaysContainer(onChecked);
				// Resets the chart's item so it redraws with the changed days.
				timeChartHorizontallScrollView.setTalkingItem(talkingItem);
			}
		});

		// Logged only on first creation, not again after a rotation.
		if (savedInstanceState == null)
		{
			Map<String, String> prop = new HashMap<String, String>();
			prop.put("IS_MANUAL", String.valueOf(talkingItem.isManual()));
			GoogleAnalyticsUtils.logEvent(this, "ENTER_ADD_TALKING_ITEM", prop);
		}

		// One-shot listener: the first touch hides the tutorial and removes itself. Returning
		// false lets the chart still handle the touch.
		timeChartHorizontallScrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				addTalkingItemActivityTutorialHelper.saveAndHide();
				timeChartHorizontallScrollView.setOnTouchListener(null);
				return false;
			}
		});

		// Defaults to isEdit (finished for edits, not for new items), but a saved value overrides
		// it.
		isColorSelectionProcessFinished = (savedInstanceState != null ? (savedInstanceState.getBoolean(
				"is_color_selection_process_finished", isEdit)) : isEdit);
		// In the ASK color mode with the flow unfinished, the color dialog opens only on first creation
		// and is not opened again by this code after recreation. In every other case the tutorial
		// is shown at the chart.
		if (PrefsUtils.getTalkingItemDefaultColorMode(this) == PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_ASK
				&& !isColorSelectionProcessFinished)
		{
			if (savedInstanceState == null)
			{
				onSelectColorPreviewClicked(selectColorPreviewView);
			}
		}
		else
			addTalkingItemActivityTutorialHelper.showAtTimeGraphView(timeChartHorizontallScrollView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Stores the in-memory item and the two flags that onCreate reads back.
		outState.putSerializable("talking_item", talkingItem);
		outState.putBoolean("is_in_grid_mode_if_there_is_only_one_period",
				isInGridModeIfThereIsOnlyOnePeriod);
		outState.putBoolean("is_color_selection_process_finished", isColorSelectionProcessFinished);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Refresh talking period views.
	 */
	private void refreshTalkingPeriods()
	{
		// Grid mode applies when the user asked for it or there is more than one period. Example:
		// one period with the flag false shows the single-period fragment and makes the tile
		// container INVISIBLE; two periods make the fragment container GONE and the tile container
		// VISIBLE.
		boolean isInGridMode = isInGridModeIfThereIsOnlyOnePeriod
				|| talkingItem.getTalkingPeriods().size() > 1;

		// The inline fragment always edits period 0, even while it is hidden in grid mode.
		addTalkingPeriodFragment.setTalkingPeriod(talkingItem, 0, false);
		addTalkingPeriodFragmentAndButtonContainer.setVisibility(isInGridMode ? View.GONE
				: View.VISIBLE);

		talkingPeriodsFlowLayout.refreshTalkingPeriods();
		// INVISIBLE rather than GONE keeps the tile container laid out, so
		// refreshAfterAddingOrRemovingSecondPeriod can read its height.
		talkingPeriodsFlowLayoutContainer.setVisibility(isInGridMode ? View.VISIBLE
				: View.INVISIBLE);

		timeChartHorizontallScrollView.setTalkingItem(talkingItem);
	}

	private void refreshRepeatDaysContainer(boolean onChecked)
	{
		// Turning repeat on restores the saved days and falls back to 127 when none were saved.
		// Turning it off stores the current coding and clears the item to 0, so toggling off and
		// on again keeps the same days.
		if (onChecked)
		{
			if (!savedDaysOfWeek.isRepeatSet())
				savedDaysOfWeek.set(127);
			talkingItem.getDaysOfWeek().set(savedDaysOfWeek.getCoded());
			updateRepeatDaysOfWeekButtons();
		}
		else
		{
			savedDaysOfWeek.set(talkingItem.getDaysOfWeek().getCoded());
			talkingItem.getDaysOfWeek().set(0);
		}

		// INVISIBLE keeps the row's space, so the layout below does not jump.
		repeatDaysContainer.setVisibility(onChecked ? View.VISIBLE : View.INVISIBLE);
	}

	private void generateDaysOfWeekViews()
	{
		// i is the position on screen; dayToShowIndex is the day value used both for the labels
		// and for DaysOfWeek.setDayOfWeek.
		for (int i = 0; i < 7; i++)
		{
			// build a day view to be added to container
			ViewGroup dayButtonContainer = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.day_button, repeatDaysContainer, false);
			// Inflated without attaching to the parent, then added explicitly; the button is the
			// first child of the day layout.
			final ToggleButton dayButton = (ToggleButton) dayButtonContainer.getChildAt(0);

			int dayToShowIndex = DaysOfWeek.DAY_DISPLAY_ORDER[i];

			dayButton.setText(mShortWeekDayStrings[dayToShowIndex]);
			dayButton.setTextOn(mShortWeekDayStrings[dayToShowIndex]);
			dayButton.setTextOff(mShortWeekDayStrings[dayToShowIndex]);
			dayButton.setContentDescription(mLongWeekDayStrings[dayToShowIndex]);

			// add the newly built day view
			repeatDaysContainer.addView(dayButtonContainer);

			final int dayToShowIndexFinal = dayToShowIndex;
			dayOfWeekButtons[i] = dayButton;
			// Clicks land on the container, so the button is toggled by hand and its new checked
			// state is written into the item.
			dayButtonContainer.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// toggle the day
					dayButton.toggle();

					// get the enabled day from the click
					boolean enabled = dayButton.isChecked();

					talkingItem.getDaysOfWeek().setDayOfWeek(dayToShowIndexFinal, enabled);

					// Update repeat check box
					if (!enabled && !talkingItem.getDaysOfWeek().isRepeatSet())
						repeatCheckBox.setChecked(false);
					else
						timeChartHorizontallScrollView.invalidateChart();
				}
			});
		}
	}

	private void updateRepeatDaysOfWeekButtons()
	{
		// Maps each display position back through DAY_DISPLAY_ORDER to decide whether its button
		// is checked.
		HashSet<Integer> setDays = talkingItem.getDaysOfWeek().getSetDays();
		for (int i = 0; i < 7; i++)
		{
			if (setDays.contains(DaysOfWeek.DAY_DISPLAY_ORDER[i]))
				turnOnOffDayOfWeek(i, true);
			else
				turnOnOffDayOfWeek(i, false);
		}
	}

	private void turnOnOffDayOfWeek(int dayIndex, boolean on)
	{
		dayOfWeekButtons[dayIndex].setChecked(on);
	}

	private void clearFocusFromLabelView()
	{
		// clear focus from labelView
		((View) labelView.getParent()).requestFocus();
	}

	/**
	 * Validate talking item, if valid then save, otherwise show error to the
	 * user.
	 */
	private void validateAndSave()
	{
		// The label is the only field checked. When it is empty the error is shown, the keyboard
		// opens and nothing is saved.
		if (TextUtils.isEmpty(labelView.getText().toString()))
		{
			Utils.setViewError(labelView, R.string.add_talking_item_label_error_empty);
			Utils.showKeyboard(this, labelView);
			return;
		}
		else
			labelView.setError(null);

		// do save
		doSave();
	}

	private void doSave()
	{
		// set value
		talkingItem.setLabel(labelView.getText().toString());
		if (!repeatCheckBox.isChecked())
			talkingItem.getDaysOfWeek().set(0);

		// save to database
		final Context appContext = this.getApplicationContext();
		// Persists the item with the switch's checked state as its background state. The extra
		// operation given to the helper removes sound files no longer in use, using the
		// application context captured above.
		talkingItemsEditHelper.changeTalkingItemBackgroundState(talkingItem, switchView.isChecked(),
				new TalkingItemsEditHelper.AdditionalBackgroundOperationListener()
				{
					@Override
					public void doAdditionalBackgroundOperation()
					{
						TalkingPeriodFilesHelper.removeUnusedSoundFiles(appContext);
					}
				}, null);

		// log event
		Map<String, String> prop = new HashMap<String, String>();
		prop.put("IS_MANUAL", String.valueOf(talkingItem.isManual()));
		prop.put("IS_TITLE_EMPTY", String.valueOf(TextUtils.isEmpty(talkingItem.getLabel())));
		prop.put("IS_ENABLED", String.valueOf(talkingItem.isEnabledInBackground()));
		prop.put("IS_REPEAT", String.valueOf(talkingItem.getDaysOfWeek().isRepeatSet()));
		prop.put("PERIODS_COUNT", String.valueOf(talkingItem.getTalkingPeriods().size()));
		GoogleAnalyticsUtils.logEvent(this,
				isEdit ? "TALKING_ITEM_EDITED" : "TALKING_ITEM_ADDED", prop);

		// One analytics event per period, with times formatted through ClockUtils.
		for (TalkingPeriod tp : talkingItem.getTalkingPeriods())
		{
			prop = new HashMap<String, String>();
			prop.put("IS_MANUAL", String.valueOf(talkingItem.isManual()));
			prop.put("TALKING_TYPE", tp.getTalkingType().name());
			prop.put("START",
					String.valueOf(ClockUtils.formatTimeWithSpanFromSeconds(this,
							tp.getStartSeconds())));
			prop.put("OFFSET",
					String.valueOf(ClockUtils.formatTimeWithSpanFromSeconds(this,
							tp.getOffsetSeconds())));
			prop.put("DURATION",
					String.valueOf(ClockUtils.formatTimeWithSpanFromSeconds(this,
							tp.getDurationSeconds())));
			prop.put("END_EVENT", tp.getEndEvent().name());
			GoogleAnalyticsUtils.logEvent(this, "TALKING_PERIOD_SAVED", prop);
		}

		// return, finish activity
		Intent data = new Intent();
		data.putExtra("is_manual", talkingItem.isManual());
		data.putExtra("is_enabled_in_background", switchView.isChecked());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void doDeleteAndFinishWithResult()
	{
		// do delete
		TalkingItemsListFragment.deleteTalkingItem(this, talkingItem, new TalkingItemDao(), dbHelper,
				false,
				talkingItem.isManual());

		// return, finish activity
		Intent data = new Intent();
		data.putExtra(EXTRA_TALKING_ITEM_ID, talkingItem.getId());
		data.putExtra(EXTRA_TALKING_ITEM, talkingItem);
		setResult(RESULT_DELETE, data);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// The tutorial helper gets the first chance to consume back, for example to dismiss
		// itself.
		if (!addTalkingItemActivityTutorialHelper.onBackPressed())
			super.onBackPressed();
	}

	public void onSelectColorPreviewClicked(View view)
	{
		// Uses the managed-dialog API; onCreateDialog builds the dialog when this id is shown.
		showDialog(DIALOG_SELECT_COLOR);
	}

	public void onSwitchViewContainerClicked(View view)
	{
		switchView.toggle();
	}

	public void addNewPeriodButtonClicked(View view)
	{
		// Sets the flag before animating, so any later refreshTalkingPeriods keeps grid mode even
		// with a single period.
		isInGridModeIfThereIsOnlyOnePeriod = true;
		refreshAfterAddingOrRemovingSecondPeriod(true, false);
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DIALOG_SELECT_COLOR:
				// The tutorial is hidden while the color dialog is up and shown again once the
				// flow ends.
				addTalkingItemActivityTutorialHelper.hide();
				// Cancelling ends the color flow and leaves the color unchanged.
				return new ColorPickerDialog(this, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						isColorSelectionProcessFinished = true;
						addTalkingItemActivityTutorialHelper
								.showAtTimeGraphView(timeChartHorizontallScrollView);
					}
				})
				{
					@Override
					public void onColorIndexPicked(int colorIndex)
					{
						// A pick stores the color, updates the preview and refreshes the period
						// views. The first time, the color-mode dialog follows and ends the flow
						// when clicked; otherwise the flow ends here.
						talkingItem.setColorIndex(colorIndex);
						selectColorPreviewView.setBackgroundColor(ColorUtils.getColorForIndex(
								AddTalkingItemActivity.this, colorIndex));
						refreshTalkingPeriods();

						if (PrefsUtils.getTalkingItemDefaultColorModeFirstTime(AddTalkingItemActivity.this))
						{
							showDialog(DIALOG_SELECT_COLOR_MODE);
						}
						else
						{
							isColorSelectionProcessFinished = true;
							addTalkingItemActivityTutorialHelper
									.showAtTimeGraphView(timeChartHorizontallScrollView);
						}
					}
				};
			// Built with the just-picked color index; any click on it ends the color flow.
			case DIALOG_SELECT_COLOR_MODE:
				return DefaultColorModePickerDialogBuilder.createNew(this,
						talkingItem.getColorIndex(), false, false, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								isColorSelectionProcessFinished = true;
								addTalkingItemActivityTutorialHelper
										.showAtTimeGraphView(timeChartHorizontallScrollView);
							}
						}, null);
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.add_talking_item_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home behaves like back, so the tutorial can still intercept it.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		else if (item.getItemId() == R.id.saveItem)
		{
			validateAndSave();
		}
		else if (item.getItemId() == R.id.deleteItem)
		{
			// Deletion only happens after the user confirms with Yes.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(R.string.add_talking_item_dialog_delete_text);
			builder.setNegativeButton(R.string.generic_no, null);
			builder.setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					doDeleteAndFinishWithResult();
				}
			});
			builder.show();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Focus is cleared on every result, including ones from other requests.
		clearFocusFromLabelView();
		// Results without data are ignored; the index defaults to 0 when it is missing.
		if (requestCode == REQ_ADD_TALKING_PERIOD_ACTIVITY && data != null)
		{
			int indexOfTalkingPeriod = data.getIntExtra("talking_period_index", 0);
			// RESULT_DELETE removes the period at the index, but only when the index is in range and
			// more than one period exists, so the item never loses its last period.
			if (resultCode == AddTalkingPeriodActivity.RESULT_DELETE)
			{
				if (indexOfTalkingPeriod >= 0
						&& indexOfTalkingPeriod < talkingItem.getTalkingPeriods().size()
						&& talkingItem.getTalkingPeriods().size() > 1)
				{
					TalkingPeriod periodToBeRemoved = talkingItem.getTalkingPeriods().get(
							indexOfTalkingPeriod);
					TalkingPeriodFilesHelper.removeTalkingPeriodFiles(this, periodToBeRemoved);
					talkingItem.getTalkingPeriods().remove(indexOfTalkingPeriod);
				}
			}
			else if (resultCode == AddTalkingPeriodActivity.RESULT_SAVE)
			{
				TalkingPeriod tp = (TalkingPeriod) data.getSerializableExtra("talking_period");
				if (indexOfTalkingPeriod >= 0
						&& indexOfTalkingPeriod < talkingItem.getTalkingPeriods().size())
					talkingItem.getTalkingPeriods().set(indexOfTalkingPeriod, tp);
				else
					talkingItem.getTalkingPeriods().add(tp);
			}
			refreshTalkingPeriods();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showAddTalkingPeriodActivity(View v, int indexOfSelectedTp)
	{
		// Sends the whole item plus the selected index; an index outside the list means a new
		// period.
		Intent i = new Intent(this, AddTalkingPeriodActivity.class);
		i.putExtra("talking_item", talkingItem);
		i.putExtra("talking_period_index", indexOfSelectedTp);

		// set input value for adding a new talking period to continue after the
		// last one
		if ((indexOfSelectedTp < 0 || indexOfSelectedTp >= talkingItem.getTalkingPeriods().size())
				&& !talkingItem.isManual() && talkingItem.getTalkingPeriods().size() > 0)
			i.putExtra("talking_period_initial_start_seconds", talkingItem.getTalkingPeriods()
					.get(talkingItem.getTalkingPeriods().size() - 1).getEndSeconds());

		// From API 16 on, the child activity scales up from the tapped view; older versions start
		// it plainly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			startActivityForResult(i, REQ_ADD_TALKING_PERIOD_ACTIVITY, ActivityOptions
					.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight())
					.toBundle());
		}
		else
		{
			startActivityForResult(i, REQ_ADD_TALKING_PERIOD_ACTIVITY);
		}
	}

	/**
	 * Animates between the single-period fragment and the tile grid: collapse true shrinks the
	 * fragment and the add button into the first tile, false grows them back. withDelay adds a 400
	 * ms start delay to both animators.
	 */
	public void refreshAfterAddingOrRemovingSecondPeriod(final boolean collapse, boolean withDelay)
	{
		// A GONE container has no size; it is measured unconstrained and laid out at its own size
		// so the size and scale values below are not zero.
		if (addTalkingPeriodFragmentAndButtonContainer.getMeasuredWidth() <= 0
				|| addTalkingPeriodFragmentAndButtonContainer.getMeasuredHeight() <= 0)
		{
			addTalkingPeriodFragmentAndButtonContainer.measure(0, 0);
			addTalkingPeriodFragmentAndButtonContainer.layout(0, 0,
					addTalkingPeriodFragmentAndButtonContainer.getMeasuredWidth(),
					addTalkingPeriodFragmentAndButtonContainer.getMeasuredHeight());
		}
		if (talkingPeriodsFlowLayoutContainer.getMeasuredWidth() <= 0
				|| talkingPeriodsFlowLayoutContainer.getMeasuredHeight() <= 0)
		{
			talkingPeriodsFlowLayoutContainer.measure(0, 0);
			talkingPeriodsFlowLayoutContainer.layout(0, 0,
					talkingPeriodsFlowLayoutContainer.getMeasuredWidth(),
					talkingPeriodsFlowLayoutContainer.getMeasuredHeight());
		}

		// On collapse the tiles are rebuilt first, so child 0 exists and its size can serve as the
		// target.
		if (collapse)
			talkingPeriodsFlowLayout.refreshTalkingPeriods();
		timeChartHorizontallScrollView.setTalkingItem(talkingItem);

		// collapse or expand animation
		final View addTalkingPeriodFragmentView = addTalkingPeriodFragment.getView();

		// Target scale is the first tile's size over the fragment view's size. Example: a 200 px
		// tile and an 800 px fragment give 0.25.
		final float addTalkingPeriodFragmentViewScaleX = (float) talkingPeriodsFlowLayout.getChildAt(0)
				.getMeasuredWidth()
				/ addTalkingPeriodFragmentView.getMeasuredWidth();
		final float addTalkingPeriodFragmentViewScaleY = (float) talkingPeriodsFlowLayout.getChildAt(0)
				.getMeasuredHeight()
				/ addTalkingPeriodFragmentView.getMeasuredHeight();
		// Moves the button up from its own top to the top of the flow layout.
		final float addNewPeriodButtonTranslationY = -addNewPeriodButton.getTop()
				+ talkingPeriodsFlowLayout.getTop();
		final float addNewPeriodButtonScaleX = (float) talkingPeriodsFlowLayout.getChildAt(0)
				.getMeasuredWidth() / addNewPeriodButton.getMeasuredWidth();
		final float addNewPeriodButtonScaleY = (float) talkingPeriodsFlowLayout.getChildAt(0)
				.getMeasuredHeight() / addNewPeriodButton.getMeasuredHeight();

		// Each start value is the other case's final value, so expand plays collapse in reverse.
		final float addTalkingPeriodFragmentViewStartTranslationY = collapse ? 0
				: talkingPeriodsFlowLayout.getTop();
		final float addTalkingPeriodFragmentViewStartScaleX = collapse ? 1 : addTalkingPeriodFragmentViewScaleX;
		final float addTalkingPeriodFragmentViewStartScaleY = collapse ? 1 : addTalkingPeriodFragmentViewScaleY;
		final float addNewPeriodButtonStartTranslationY = collapse ? 0 : addNewPeriodButtonTranslationY;
		final float addNewPeriodButtonStartScaleX = collapse ? 1 : addNewPeriodButtonScaleX;
		final float addNewPeriodButtonStartScaleY = collapse ? 1 : addNewPeriodButtonScaleY;
		final float startAlpha = collapse ? 1f : 0f;
		final int addTalkingPeriodFragmentAndButtonContainerStartHeight = collapse ? addTalkingPeriodFragmentAndButtonContainer
				.getHeight()
				: talkingPeriodsFlowLayoutContainer.getHeight();

		final float addTalkingPeriodFragmentViewFinalTranslationY = collapse ? talkingPeriodsFlowLayout
				.getTop() : 0;
		final float addTalkingPeriodFragmentViewFinalScaleX = collapse ? addTalkingPeriodFragmentViewScaleX
				: 1;
		final float addTalkingPeriodFragmentViewFinalScaleY = collapse ? addTalkingPeriodFragmentViewScaleY
				: 1;
		final float addNewPeriodButtonFinalTranslationY = collapse ? addNewPeriodButtonTranslationY : 0;
		final float addNewPeriodButtonFinalScaleX = collapse ? addNewPeriodButtonScaleX : 1;
		final float addNewPeriodButtonFinalScaleY = collapse ? addNewPeriodButtonScaleY : 1;
		final float finalAlpha = collapse ? 0 : 1;
		final int addTalkingPeriodFragmentAndButtonContainerFinalHeight = collapse ? talkingPeriodsFlowLayoutContainer
				.getHeight() : addTalkingPeriodFragmentAndButtonContainer.getHeight();

		final ViewGroup.LayoutParams lp = addTalkingPeriodFragmentAndButtonContainer.getLayoutParams();
		// Runs from one container height to the other: 600 ms on collapse, 200 ms on expand. On
		// start it shows both containers and sets the starting alphas; on end it puts the
		// container's height back to WRAP_CONTENT.
		ValueAnimator collapseOrExpandViewAnimator = ValueAnimator.ofInt(
				addTalkingPeriodFragmentAndButtonContainerStartHeight,
				addTalkingPeriodFragmentAndButtonContainerFinalHeight);
		collapseOrExpandViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
			}
		});
		collapseOrExpandViewAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);

				addTalkingPeriodFragmentAndButtonContainer.setVisibility(View.VISIBLE);
				talkingPeriodsFlowLayoutContainer.setVisibility(View.VISIBLE);

				ViewHelper.setAlpha(addTalkingPeriodFragmentView, startAlpha);
				ViewHelper.setAlpha(addNewPeriodButton, startAlpha);
				ViewHelper.setAlpha(talkingPeriodsFlowLayoutContainer, finalAlpha);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				addTalkingPeriodFragmentAndButtonContainer.setLayoutParams(lp);
			}
		});
		int animStartDelay = withDelay ? 400 : 0;
		collapseOrExpandViewAnimator.setStartDelay(animStartDelay);
		collapseOrExpandViewAnimator.setDuration(collapse ? 600 : 200);
		collapseOrExpandViewAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		collapseOrExpandViewAnimator.start();

		// move, scale and fade the period views
		AnimatorSet anims = new AnimatorSet();
		// Moves, scales and fades the fragment and the button together, while the tile container
		// fades the opposite way.
		anims.playTogether(
				ObjectAnimator.ofFloat(addTalkingPeriodFragmentView, "translationY",
						new float[]
						{
								addTalkingPeriodFragmentViewStartTranslationY,
								addTalkingPeriodFragmentViewFinalTranslationY
						}),
				ObjectAnimator.ofFloat(addTalkingPeriodFragmentView, "scaleX", new float[]
				{
						addTalkingPeriodFragmentViewStartScaleX, addTalkingPeriodFragmentViewFinalScaleX
				}),
				ObjectAnimator.ofFloat(addTalkingPeriodFragmentView, "scaleY", new float[]
				{
						addTalkingPeriodFragmentViewStartScaleY, addTalkingPeriodFragmentViewFinalScaleY
				}),
				ObjectAnimator.ofFloat(addTalkingPeriodFragmentView, "alpha", new float[]
				{
						startAlpha, finalAlpha
				}),
				ObjectAnimator.ofFloat(addNewPeriodButton, "translationY", new float[]
				{
						addNewPeriodButtonStartTranslationY, addNewPeriodButtonFinalTranslationY
				}),
				ObjectAnimator.ofFloat(addNewPeriodButton, "scaleX", new float[]
				{
						addNewPeriodButtonStartScaleX, addNewPeriodButtonFinalScaleX
				}),
				ObjectAnimator.ofFloat(addNewPeriodButton, "scaleY", new float[]
				{
						addNewPeriodButtonStartScaleY, addNewPeriodButtonFinalScaleY
				}),
				ObjectAnimator.ofFloat(addNewPeriodButton, "alpha", new float[]
				{
						startAlpha, finalAlpha
				}),
				ObjectAnimator.ofFloat(talkingPeriodsFlowLayoutContainer, "alpha", new float[]
				{
						finalAlpha, startAlpha
				}));
		anims.setStartDelay(animStartDelay);
		anims.setDuration(500);
		anims.setInterpolator(new AccelerateDecelerateInterpolator());
		// The pivots are set before the start so the scaling anchors near the fragment's top-left
		// and the button's top-right.
		ViewHelper.setPivotX(addTalkingPeriodFragmentView, 0.1f);
		ViewHelper.setPivotY(addTalkingPeriodFragmentView, 0.1f);
		ViewHelper.setPivotX(addNewPeriodButton, addNewPeriodButton.getMeasuredWidth());
		ViewHelper.setPivotY(addNewPeriodButton, 0.1f);
		anims.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				// The fragment container is hidden only after a collapse finishes; after an expand
				// it stays visible.
				addTalkingPeriodFragmentAndButtonContainer.setVisibility(collapse ? View.GONE
						: View.VISIBLE);
			}
		});
		anims.start();
	}
}
