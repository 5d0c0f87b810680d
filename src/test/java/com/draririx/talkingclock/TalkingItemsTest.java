/*
 * Drives talking items and their periods through the real screens under Robolectric, then checks
 * what the screens, the database, the alarm shadow and the audio queue show afterwards. main()
 * builds the launcher and then the main activity from the intent the launcher started. open() and
 * finish() pass activity results by hand: open() builds whatever the given activity last started
 * for result, and finish() clicks a menu item and returns that activity's result to its starter.
 * Most helpers act on ShadowDialog's latest dialog, so each must run right after the click that
 * shows the dialog it expects.
 */
package com.draririx.talkingclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.entity.TalkingPeriod.*;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.*;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;
import com.draririx.talkingclock.ui.view.TalkingPeriodsFlowLayout;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Talking items and periods: each job driven from the launcher's main screen, read back from the screen or the database. */
@RunWith(RobolectricTestRunner.class)
public class TalkingItemsTest extends TestSupport {

	/**
	 * Content URI handed back from the ringtone picker by ringtone(); talkingTypeScreen expects
	 * its string form as the stored pre-sound file.
	 */
	static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");

	@Before
	public void device() {
		// Runs AsyncTasks on the calling thread, so their work is finished by the time a click
		// helper returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Reports a microphone and grants RECORD_AUDIO, so record() gets as far as creating a
		// recorder; recordWithoutMicrophoneAsksForIt takes the permission back to test the request
		// path.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Gives every data source a 1000 ms duration and no preparation delay, so preview and
		// playback in the record dialog can prepare any clip or ringtone.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static FragmentActivity main() {
		// setup() runs the launcher's lifecycle, during which it must start the main activity; the
		// intent it started is taken from its shadow on the next line.
		Activity launcher = Robolectric.buildActivity(FakeMainActivity.class).setup().get();
		Intent i = shadowOf(launcher).getNextStartedActivity();
		// visible() attaches and lays out the views; tap() and longPress() need laid-out rows to
		// find children and their positions.
		return Robolectric.buildActivity(MyApplication.MAIN_ACTIVITY_CLASS, i).setup().visible().get();
	}

	/** Builds the activity that {@code from} started for result. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from) throws Exception {
		// Takes the oldest for-result start recorded on from and removes it, so a second open() on
		// the same activity returns the next screen it started. The class is loaded from the
		// intent's component name, so a wrong T fails with a ClassCastException at the caller.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		T a = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().visible().get();
		idle();
		return a;
	}

	/** Clicks a menu item of {@code a} and hands its result back to {@code from}. */
	static void finish(Activity from, Activity a, int menuId) {
		shadowOf(a).clickMenuItem(menuId);
		idle();
		// The request intent is the finished activity's own intent, which the shadow matches to
		// the request from made, so from's onActivityResult gets the code and data that the menu
		// click set.
		shadowOf(from).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		// Any dialog shown most recently, in any activity; the cast fails if that dialog is not an
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void pick(int row) {
		// Passes the row as both position and id, because the choice lists are indexed only by
		// position.
		dialog().getListView().performItemClick(null, row, row);
		idle();
	}

	/** Clicks a spinner, then picks a row of the choice dialog it opens. */
	static void choose(Activity a, int spinnerId, Enum<?> row) {
		click(a, spinnerId);
		// Depends on each spinner opening a choice dialog whose rows follow the enum's declaration
		// order; for example, EndEvent.CUSTOM picks row CUSTOM.ordinal().
		pick(row.ordinal());
	}

	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void type(String text) {
		((EditText) dialog().findViewById(R.id.editText)).setText(text);
		ok();
	}

	static void setTime(Activity a, int id, int h, int m) {
		click(a, id);
		((TimePickerDialog) dialog()).updateTime(h, m);
		ok();
	}

	static int pickerHour(Activity a, int id) {
		click(a, id);
		// mTimePicker is the dialog's private picker; the dialog stays open, and only the hour it
		// opened with is returned.
		return ((TimePicker) getField(dialog(), "mTimePicker")).getHour();
	}

	static void ringtone(Activity tt, Uri uri) {
		choose(tt, R.id.preTalkingTypeSpinner, PreTalkingType.FILE);
		// Choosing FILE starts a ringtone picker for result; its intent is answered with RESULT_OK
		// and the URI, which may be null, as preSoundRingtoneLeavesEndEventAlone passes.
		Intent picker = shadowOf(tt).getNextStartedActivityForResult().intent;
		shadowOf(tt).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
	}

	/** Add button → auto or manual → the item editor; on the first item, picks colour 3 and keeps it as the fixed default. */
	static Activity add(Activity main, boolean manual, String label) throws Exception {
		click(main, R.id.addItemButton);
		// The add button's dialog holds one container for automatic items and one for manual
		// items; which one is clicked decides the item's kind.
		ShadowDialog.getLatestDialog().findViewById(manual ? R.id.manualContainer : R.id.autoContainer).performClick();
		Activity ed = open(main);
		Dialog colors = ShadowDialog.getLatestDialog();
		// The colour grid counts only if the latest dialog is still showing and is not an
		// AlertDialog; otherwise the editor opened without asking for a colour, and the label is
		// set straight away.
		if (colors.isShowing() && !(colors instanceof AlertDialog)) {
			((GridView) ((ViewGroup) colors.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 3, 3);
			pick(0);
		}
		((EditText) ed.findViewById(R.id.labelView)).setText(label);
		return ed;
	}

	/** Grid mode, then the add tile → period screen → Save. */
	static ViewGroup addPeriod(Activity ed) throws Exception {
		// The first click switches the editor from its inline period to the tile layout; the last
		// child is the add tile, and it opens a period screen that is saved unchanged.
		click(ed, R.id.addNewPeriodButton);
		ViewGroup flow = (ViewGroup) ed.findViewById(R.id.talkingPeriodsFlowLayout);
		flow.getChildAt(flow.getChildCount() - 1).performClick();
		finish(ed, open(ed), R.id.saveItem);
		// Returned so tests can click period tiles later; after one call the item has two periods,
		// and the layout holds their tiles plus the add tile.
		return flow;
	}

	/** The inline period's end event → Custom recording → Record; writes the clip the stand-in recorder leaves unwritten. */
	static ShadowMediaRecorder record(Activity ed) throws Exception {
		// The record button sits in the dialog that choosing CUSTOM opens; mRecorder is the
		// recorder fragment's private MediaRecorder.
		choose(ed, R.id.endEventSpinner, EndEvent.CUSTOM);
		dialog().findViewById(R.id.recordButtonWrapper).performClick();
		ShadowMediaRecorder r = shadowOf((MediaRecorder) getField(recorder(ed), "mRecorder"));
		// An empty file at the output path lets the recording's existence and deletion checks work
		// on a real file.
		new FileOutputStream(r.getOutputPath()).close();
		return r;
	}

	static Fragment recorder(Activity ed) {
		Fragment f = ((FragmentActivity) ed).getSupportFragmentManager().findFragmentById(R.id.addTalkingPeriodFragment);
		// Returns null until the record dialog has been shown, since no fragment then holds this
		// tag.
		return f.getChildFragmentManager().findFragmentByTag("RecordPlayAudioDialogFragment");
	}

	static List<TalkingItem> items(boolean manual) {
		// Reads a fresh list from the database on every call, so assertions see what a save or
		// delete actually wrote.
		return new TalkingItemDao().getObjectsFromDbByIsManual(DbHelper.getDbHelper(app()), manual);
	}

	static ListFragment list(FragmentActivity main, int tab) {
		// The pager's fragment tag has the form android:switcher:<pager id>:<position>; the tests
		// use tab 0 for automatic items and tab 1 for manual ones.
		return (ListFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
	}

	static void tap(ListView l, int i) {
		// getChildAt counts only the rows on screen, so i must be a visible row.
		l.performItemClick(l.getChildAt(i), i, i);
		idle();
	}

	static void longPress(ListView l, int i) {
		// Five pixels below the row's top, so the touch lands inside row i.
		float y = l.getChildAt(i).getTop() + 5;
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Advances the main looper past the long-press timeout before the up event; without the
		// extra time the press ends as a tap and no action mode starts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
	}

	static int alarms() {
		// Counts what is scheduled now, so comparing two counts shows whether enabling, switching
		// or deleting added or cancelled alarms.
		return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().size();
	}

	@Test
	public void mainScreenLists() throws Exception {
		FragmentActivity main = main();
		finish(main, add(main, false, "Morning"), R.id.saveItem);
		finish(main, add(main, true, "Workout"), R.id.saveItem);
		// Read right after the manual item is saved; the assertion expects 1, the Manual tab.
		int page = ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
		clickMasterSwitch(main);
		// The home menu item brings up the sliding menu, whose fragment is read on the next lines.
		shadowOf(main).clickMenuItem(android.R.id.home);
		idle();
		List<String> auto = AppStartTest.texts(list(main, 0).getView()), manual = AppStartTest.texts(list(main, 1).getView());
		List<String> menu = AppStartTest.texts(main.getSupportFragmentManager().findFragmentById(R.id.activeItemsListFragment).getView());
		CharSequence subtitle = ((MainActivity) main).getSupportActionBar().getSubtitle();
		System.out.println("Main screen lists: Auto tab " + auto + ", Manual tab " + manual + ", sliding menu " + menu + ", subtitle \"" + subtitle
				+ "\", tab after adding the manual item " + page);
		assertTrue(auto.contains("Morning") && !auto.contains("Workout") && manual.contains("Workout") && manual.contains("1h") && page == 1);
		assertTrue(menu.contains("Morning") && menu.contains("Workout"));
		// With the master switch clicked and two saved items, the subtitle is main_subtitle_on
		// formatted with 2.
		assertEquals(main.getString(R.string.main_subtitle_on, 2), subtitle);
	}

	@Test
	public void addItem() throws Exception {
		FragmentActivity main = main();
		clickMasterSwitch(main);
		Activity ed = add(main, false, "");
		// Saving with an empty label must set an error on the field and leave the editor open;
		// finish() is not used because no result should exist yet.
		shadowOf(ed).clickMenuItem(R.id.saveItem);
		EditText label = (EditText) ed.findViewById(R.id.labelView);
		String error = String.valueOf(label.getError());
		assertEquals(ed.getString(R.string.add_talking_item_label_error_empty), error);
		assertFalse(ed.isFinishing());
		label.setText("Morning");
		click(ed, R.id.repeatCheckBox);
		((ViewGroup) ed.findViewById(R.id.repeatDaysContainer)).getChildAt(0).performClick();
		String clip = record(ed).getOutputPath();
		ok();
		addPeriod(ed);
		finish(main, ed, R.id.saveItem);
		TalkingItem item = items(false).get(0);
		List<String> auto = AppStartTest.texts(list(main, 0).getView());
		int alarms = alarms();
		tap(list(main, 0).getListView(), 0);
		ed = open(main);
		// Delete asks for confirmation, so ok() has to follow the menu click.
		shadowOf(ed).clickMenuItem(R.id.deleteItem);
		ok();
		System.out.println("Add an item: empty label refused with \"" + error + "\"; saved \"" + item.getLabel() + "\" colour " + item.getColorIndex()
				+ ", days " + item.getDaysOfWeek().getCoded() + ", " + item.getTalkingPeriods().size() + " periods, " + alarms + " alarms; Auto tab " + auto
				+ "; Delete leaves " + items(false).size() + " items, " + alarms() + " alarms, recording kept " + new File(clip).exists());
		assertTrue(item.getColorIndex() == 3 && item.getTalkingPeriods().size() == 2 && item.getDaysOfWeek().getSetDays().size() == 6);
		assertTrue(auto.contains("Morning") && alarms > 0);
		// Deleting an item removes its row, cancels all its alarms and deletes the clip its period
		// recorded.
		assertTrue(items(false).isEmpty() && alarms() == 0 && !new File(clip).exists());
	}

	@Test
	public void editPeriod() throws Exception {
		FragmentActivity main = main();
		Activity ed = add(main, false, "Morning");
		ViewGroup flow = addPeriod(ed);
		flow.getChildAt(0).performClick();
		Activity p = open(ed);
		// Times are stored in seconds: 8:00 becomes 28800, 10:30 minus 8:00 becomes a 9000-second
		// duration, and a 0:15 frequency becomes 900, giving the expected string.
		setTime(p, R.id.startSecondsContainer, 8, 0);
		setTime(p, R.id.endSecondsContainer, 10, 30);
		setTime(p, R.id.frequencySecondsContainer, 0, 15);
		choose(p, R.id.endEventSpinner, EndEvent.TTS);
		type("Time is up");
		click(p, R.id.customVolumeCheckBox);
		((SeekBar) dialog().findViewById(R.id.volumeSeekbar)).setProgress(40);
		ok();
		finish(ed, p, R.id.saveItem);
		flow.getChildAt(1).performClick();
		Activity p2 = open(ed);
		// The second tile's period is deleted; the confirmation dialog comes between the menu
		// click and the result, so the result is passed by hand instead of through finish().
		shadowOf(p2).clickMenuItem(R.id.deleteItem);
		ok();
		shadowOf(ed).receiveResult(p2.getIntent(), shadowOf(p2).getResultCode(), shadowOf(p2).getResultIntent());
		finish(main, ed, R.id.saveItem);
		TalkingItem item = items(false).get(0);
		TalkingPeriod tp = item.getTalkingPeriods().get(0);
		String stored = tp.getStartSeconds() + " " + tp.getDurationSeconds() + " " + tp.getFrequency() + " " + tp.getEndEvent() + " "
				+ tp.getEndEventAudioFilePath() + " " + tp.getCustomVolume();
		System.out.println("Edit a period: results " + shadowOf(p).getResultCode() + "/" + shadowOf(p2).getResultCode() + "; stored "
				+ item.getTalkingPeriods().size() + " period (start s, duration s, frequency s, end event, text, volume): " + stored);
		assertEquals(1, item.getTalkingPeriods().size());
		assertEquals("28800 9000 900 TTS Time is up 40", stored);
	}

	@Test
	public void talkingTypeScreen() throws Exception {
		FragmentActivity main = main();
		Activity ed = add(main, false, "Morning");
		click(ed, R.id.talkingTypeSpinner);
		TalkingTypeActivity tt = open(ed);
		// With pre-sound, main and additional types all NOTHING, Save must be refused and show the
		// choose_at_least_one_type message.
		choose(tt, R.id.talkingTypeSpinner, TalkingType.NOTHING);
		shadowOf(tt).clickMenuItem(R.id.saveItem);
		assertFalse(tt.isFinishing());
		assertEquals(tt.getString(R.string.talking_type_dialog_choose_at_least_one_type), shadowOf(dialog()).getMessage().toString());
		click(tt, R.id.addPreTalkingTypeClickableTextView);
		choose(tt, R.id.preTalkingTypeSpinner, PreTalkingType.FILE);
		// Cancels the ringtone pick with no data, which the inline comment on the next line relies
		// on.
		shadowOf(tt).receiveResult(shadowOf(tt).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		shadowOf(tt).clickMenuItem(R.id.saveItem); // a cancelled ringtone pick leaves no pre-sound, so still refused
		assertFalse(tt.isFinishing());
		ringtone(tt, TONE);
		choose(tt, R.id.talkingTypeSpinner, TalkingType.STOPWATCH);
		click(tt, R.id.addAdditionalTalkingTypeClickableTextView);
		choose(tt, R.id.additionalTalkingTypeSpinner, AdditionalTalkingType.TTS);
		type("Stand up");
		click(tt, R.id.previewTalkingTypeButton);
		// Copies the player's pending queue and puts the part being played first, giving the
		// preview in play order.
		List<Object> parts = new ArrayList<Object>(getField(MyApplication.AUDIO_QUEUE_PLAYER, "queue"));
		parts.add(0, getField(MyApplication.AUDIO_QUEUE_PLAYER, "currentlyPlaingPart"));
		List<String> preview = new ArrayList<String>();
		for (Object part : parts)
			preview.add(part.getClass().getSimpleName());
		finish(ed, tt, R.id.saveItem);
		finish(main, ed, R.id.saveItem);
		TalkingPeriod tp = items(false).get(0).getTalkingPeriods().get(0);
		String stored = tp.getPreTalkingType() + " " + tp.getPreTalkingTypeFileUri() + " " + tp.getTalkingType() + " " + tp.getAdditionalTalkingType()
				+ " " + tp.getAdditionalTalkingTypeTTS();
		System.out.println("Talking type screen: all-nothing Save refused; preview plays " + preview + "; stored (pre, main, additional): " + stored);
		// The ringtone URI part must play first and the additional TTS text last.
		assertEquals("AudioSpokenEntityUriPart", preview.get(0));
		assertEquals("AudioSpokenEntityTTS", preview.get(preview.size() - 1));
		assertEquals("FILE " + TONE + " STOPWATCH TTS Stand up", stored);
	}

	@Test
	public void recordCustomSound() throws Exception {
		FragmentActivity main = main();
		Activity ed = add(main, false, "Morning");
		ShadowMediaRecorder recorder = record(ed);
		int state = recorder.getState();
		String path = recorder.getOutputPath();
		AlertDialog d = dialog();
		// The second click on record stops the recording; play then starts playback, so the play
		// button shows the stop label.
		d.findViewById(R.id.recordButtonWrapper).performClick();
		d.findViewById(R.id.playButtonWrapper).performClick();
		String play = ((TextView) d.findViewById(R.id.playButton)).getText().toString();
		ok();
		finish(main, ed, R.id.saveItem);
		TalkingPeriod tp = items(false).get(0).getTalkingPeriods().get(0);
		System.out.println("Record a custom sound: recorder state " + state + " into " + path + ", then " + recorder.getState() + "; play button \"" + play
				+ "\"; stored end event " + tp.getEndEvent() + " " + tp.getEndEventAudioFilePath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, state);
		// After OK closes the dialog the recorder must be released, and the period must keep
		// CUSTOM with the clip path under files/custom_sounds/.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(ed.getString(R.string.record_play_audio_dialog_play_stop), play);
		assertTrue(path.startsWith(app().getFilesDir() + "/custom_sounds/"));
		assertEquals(EndEvent.CUSTOM + path, tp.getEndEvent() + tp.getEndEventAudioFilePath());
	}

	@Test
	public void pauseWhileRecordingKeepsTheRecording() throws Exception {
		FragmentActivity main = main();
		Activity ed = add(main, false, "Morning");
		String path = record(ed).getOutputPath();
		// Pausing and resuming the editor while it records must leave the recording path in place
		// for saving.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(ed);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(ed);
		ok();
		finish(main, ed, R.id.saveItem);
		assertEquals(path, items(false).get(0).getTalkingPeriods().get(0).getEndEventAudioFilePath());
	}

	@Test
	public void periodTilesFollowANewItemWithFewerPeriods() throws Exception {
		Activity ed = add(main(), false, "Morning");
		TalkingPeriodsFlowLayout flow = (TalkingPeriodsFlowLayout) addPeriod(ed);
		flow.getChildAt(flow.getChildCount() - 1).performClick();
		finish(ed, open(ed), R.id.saveItem);
		// Three periods, from the inline one and two added, plus the add tile give 4.
		int tiles = flow.getChildCount();
		TalkingItem one = new TalkingItem();
		one.getTalkingPeriods().add(new TalkingPeriod(0, 3600));
		// Switching to an item with one period must leave two children; the second must have no
		// startTimeView, meaning it is the add tile and not a leftover period tile.
		flow.setTalkingItem(one);
		flow.refreshTalkingPeriods();
		assertEquals(4, tiles);
		assertEquals(2, flow.getChildCount());
		assertNull(flow.getChildAt(1).findViewById(R.id.startTimeView));
	}

	@Test
	public void listActions() throws Exception {
		FragmentActivity main = main();
		finish(main, add(main, false, "Morning"), R.id.saveItem);
		finish(main, add(main, false, "Evening"), R.id.saveItem);
		finish(main, add(main, true, "Workout"), R.id.saveItem);
		clickMasterSwitch(main);
		int before = alarms();
		ListView auto = list(main, 0).getListView();
		// Turning off row 1's switch must save that item as disabled and cancel some of the alarms
		// counted just before.
		auto.getChildAt(1).findViewById(R.id.switchView).performClick();
		idle();
		boolean morningOn = items(false).get(1).isEnabledInBackground();
		int after = alarms();
		tap(list(main, 1).getListView(), 0);
		// Peeked without removing, so open() on the next line still finds the same start; the
		// request code must be 0.
		int request = shadowOf(main).peekNextStartedActivityForResult().requestCode;
		finish(main, open(main), R.id.saveItem);
		int page = ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
		final int[] refreshes = { 0 };
		// Registered after the edits so that only broadcasts caused by the delete are counted;
		// exactly one refresh must arrive.
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshes[0]++;
			}
		}, new IntentFilter(TalkingItemsListFragment.INTENT_ACTION_REFRESH_AUTO));
		// The long press starts action mode with row 0 checked, and the tap adds row 1; with two
		// rows checked Edit must be hidden.
		longPress(auto, 0);
		tap(auto, 1);
		ActionMode mode = getField(list(main, 0), "actionMode");
		boolean edit = mode.getMenu().findItem(R.id.editItem).isVisible();
		// Deleting through the action mode must remove both automatic items and empty the Auto
		// tab.
		mode.getMenu().performIdentifierAction(R.id.deleteItem, 0);
		idle();
		System.out.println("List actions: switch off saved " + morningOn + ", alarms " + before + " -> " + after + "; row tap opens editor with request "
				+ request + ", its result shows tab " + page + "; two checked: Edit shown " + edit + ", Delete leaves " + items(false).size()
				+ " auto items after " + refreshes[0] + " refresh, Auto tab " + AppStartTest.texts(auto));
		assertTrue(!morningOn && after < before && request == 0 && page == 1 && !edit && refreshes[0] == 1);
		assertTrue(items(false).isEmpty() && AppStartTest.texts(auto).isEmpty());
	}

	@Test
	public void recordWithoutMicrophoneAsksForIt() throws Exception {
		shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		Activity ed = add(main(), false, "Morning");
		choose(ed, R.id.endEventSpinner, EndEvent.CUSTOM);
		dialog().findViewById(R.id.recordButtonWrapper).performClick();
		// With the permission denied, no recorder is created, and RECORD_AUDIO alone is requested.
		assertNull(getField(recorder(ed), "mRecorder"));
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, shadowOf(ed).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void preSoundRingtoneLeavesEndEventAlone() throws Exception {
		File clip = new File(app().getFilesDir(), "end");
		clip.createNewFile();
		TalkingPeriod period = new TalkingPeriod(0, 3600);
		period.setAlarmUri("content://alarm");
		period.setEndEvent(EndEvent.CUSTOM);
		period.setEndEventAudioFilePath(clip.getPath());
		// Builds the talking-type screen straight from a serialized period that has an alarm URI
		// and a CUSTOM end-event clip, with no main screen involved.
		Activity tt = Robolectric.buildActivity(TalkingTypeActivity.class,
				new Intent(app(), TalkingTypeActivity.class).putExtra(TalkingTypeActivity.EXTRA_TALKING_PERIOD, period)).setup().get();
		click(tt, R.id.addPreTalkingTypeClickableTextView);
		ringtone(tt, TONE);
		// Choosing a ringtone as the pre-sound must not delete the end event's recorded clip.
		assertTrue(clip.exists());
		// A null pick must reset the pre-sound to NOTHING with no URI, while the saved period
		// keeps its alarm URI.
		ringtone(tt, null);
		shadowOf(tt).clickMenuItem(R.id.saveItem);
		TalkingPeriod saved = (TalkingPeriod) shadowOf(tt).getResultIntent().getSerializableExtra(TalkingTypeActivity.EXTRA_TALKING_PERIOD);
		assertEquals(PreTalkingType.NOTHING, saved.getPreTalkingType());
		assertNull(saved.getPreTalkingTypeFileUri());
		assertEquals("content://alarm", saved.getAlarmUri());
	}

	@Test
	public void timePickerOpensAtTimeOfDay() throws Exception {
		FragmentActivity main = main();
		Activity ed = add(main, false, "Night");
		setTime(ed, R.id.startSecondsContainer, 22, 0);
		// From 22:00 to 2:30 crosses midnight; reopening the end picker must show hour 2, the time
		// of day, and not the 4:30 duration.
		setTime(ed, R.id.endSecondsContainer, 2, 30);
		assertEquals(2, pickerHour(ed, R.id.endSecondsContainer));
		Activity manual = add(main, true, "Day");
		// A manual item's duration of 0:00 must reopen at hour 0.
		setTime(manual, R.id.durationSecondsContainer, 0, 0);
		assertEquals(0, pickerHour(manual, R.id.durationSecondsContainer));
	}

	@Test
	public void upgradeFromVersion24KeepsCustomVolumes() {
		TalkingItem item = ClockSettingsTest.saveItem(app(), "Loud", 600);
		item.getTalkingPeriods().get(0).setCustomVolume(70);
		item.getTalkingPeriods().get(0).update(app());
		SQLiteDatabase db = DbHelper.getDbHelper(app()).getDb();
		// Dropping the vibration columns and setting the version to 24 gives the database the
		// older schema while the item and its custom volume stay in place.
		for (String c : new String[] { TalkingPeriodDao.VIBRATION_MORSE_CODE, TalkingPeriodDao.VIBRATION_REPEAT_NR_OF_HOURS,
				TalkingPeriodDao.VIBRATION_REPEAT_NR_OF_MINUTES, TalkingPeriodDao.VIBRATION_REPEAT_COUNT, TalkingPeriodDao.VIBRATION_REPEAT_DURATION_MILISECONDS })
			db.execSQL("ALTER TABLE " + TalkingPeriodDao.TABLE_NAME + " DROP COLUMN " + c);
		db.setVersion(24);
		db.close();
		// Clearing the helper's static instance forces main() to open a new helper, which reads
		// the version 24 file and upgrades it.
		ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
		main(); // the updated app opens the version 24 database
		assertEquals(70, items(false).get(0).getTalkingPeriods().get(0).getCustomVolume());
	}

	@Test
	public void randomDefaultColourIsOneThePickerOffers() {
		PrefsUtils.setTalkingItemDefaultColorMode(app(), PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_RANDOM);
		// Samples the random mode for 40 ms; every colour index drawn must be below the number of
		// unique colours the picker offers.
		for (long end = System.currentTimeMillis() + 40; System.currentTimeMillis() < end;)
			assertTrue(PrefsUtils.getTalkingItemDefaultColorByMode(app()) < ColorUtils.getUniqueColorsCount(app()));
	}
}
