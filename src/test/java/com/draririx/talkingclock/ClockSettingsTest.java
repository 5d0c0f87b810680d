/*
 * Robolectric tests that drive the free package's screens through real clicks and reduce what they
 * see to summary strings, printed before being compared. The static helpers start the main screen
 * through the launcher, open the quick clock through its time picker, store a talking item,
 * flatten view texts, count visible tutorial overlays and click preference rows. idle and
 * clickMasterSwitch come from TestSupport. Robolectric's shadows supply the started intents,
 * scheduled alarms, notifications and widget views that the tests check.
 */
package com.draririx.talkingclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.pm.*;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ListFragment;
import android.view.*;
import android.widget.*;

import com.draririx.talkingclock.backup.MyBackupAgent;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.*;
import com.draririx.talkingclock.free.ui.activity.*;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.FakeMainActivity;
import com.draririx.talkingclock.ui.activity.SettingsActivity;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;
import com.draririx.talkingclock.ui.widget.WidgetProvider;
import com.draririx.talkingclock.util.DebugLog;
import com.draririx.talkingclock.util.PrefsUtils;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Show clock, settings, tutorials, notification and widget, backup, debug log. */
@RunWith(RobolectricTestRunner.class)
public class ClockSettingsTest extends TestSupport {

	/**
	 * Robolectric's application context, used for database and preference access outside any
	 * activity.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the launcher only to capture the intent it starts, then builds FreeMainActivity from
	 * that intent, so the main screen gets the same extras as a real launch.
	 */
	static FreeMainActivity startMain() {
		Activity launcher = Robolectric.buildActivity(FakeMainActivity.class).setup().get();
		FreeMainActivity main = Robolectric.buildActivity(FreeMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
		idle();
		return main;
	}

	/**
	 * Presses the quick clock button, sets the picker to 0 hours and the given minutes, confirms,
	 * and returns the intent the main screen then started; for 15 minutes, quickClock expects a
	 * frequency of 900 s.
	 */
	static Intent openQuickClock(Activity main, int minutes) {
		main.findViewById(R.id.quickClockButton).performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime takes the hour and then the minute, so 15 here means 0:15.
		picker.updateTime(0, minutes);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Builds an item with the given label that repeats on all seven days (127 sets bits 0 to 6),
	 * with one period that talks in the background every frequency seconds, and writes it through
	 * the DAO.
	 */
	static TalkingItem saveItem(Context ctx, String label, int frequency) {
		TalkingItem item = new TalkingItem();
		item.setLabel(label);
		item.getDaysOfWeek().set(127);
		item.getTalkingPeriods().add(new TalkingPeriod(0, 86400));
		item.getTalkingPeriods().get(0).setFrequency(frequency);
		item.getTalkingPeriods().get(0).setEnabledInBackground(true);
		// Later checks read item.getId() and expect the id under which the DAO stored the item.
		new TalkingItemDao().insertOrUpdateById(DbHelper.getDbHelper(ctx), item);
		return item;
	}

	/**
	 * A TextView, including any subclass such as Button, returns its own text and is not walked
	 * further. Groups join their children with one space each and trim only the ends, so an empty
	 * child can leave a double space inside, e.g. "Kitchen  10m".
	 */
	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		String s = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i)) + " ";
		return s.trim();
	}

	/**
	 * Counts ShowcaseView overlays that are themselves VISIBLE, anywhere in the tree and even
	 * under a hidden parent; tutorials adds one count per screen.
	 */
	static int showcases(View v) {
		int n = v instanceof ShowcaseView && v.getVisibility() == View.VISIBLE ? 1 : 0;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += showcases(((ViewGroup) v).getChildAt(i));
		return n;
	}

	/**
	 * key is a string resource id. The method clicks the list row holding that preference and
	 * returns the latest alert dialog: the list or confirm dialog the row opened, or an older
	 * dialog if the row opens none.
	 */
	static AlertDialog click(PreferenceActivity a, int key) {
		ListView lv = a.getListView();
		for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i) == a.findPreference(a.getString(key))) lv.performItemClick(null, i, i);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Opens a list preference's dialog and clicks the entry at index, which stores that entry's
	 * value.
	 */
	static void choose(PreferenceActivity a, int key, int index) {
		click(a, key).getListView().performItemClick(null, index, index);
		idle();
	}

	/**
	 * The settings button starts SettingsActivity for a result, so the intent comes from the
	 * for-result record; settings later checks the result code the activity set.
	 */
	static SettingsActivity openSettings(Activity main) {
		main.findViewById(R.id.settingsButton).performClick();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().visible().get();
		idle();
		return s;
	}

	@Test
	public void quickClock() throws Exception {
		FreeMainActivity main = startMain();
		clickMasterSwitch(main);
		Intent next = openQuickClock(main, 15);
		ActivityController<FreeShowClockActivity> c = Robolectric.buildActivity(FreeShowClockActivity.class, next).setup().visible();
		idle();
		FreeShowClockActivity clock = c.get();
		// Read while the clock runs; the item is loaded again at the end to get its state after
		// the back confirmation.
		TalkingItem item = new TalkingItemDao().getQuickClockItem(DbHelper.getDbHelper(app));
		// Counts the alarms registered with AlarmManager while the clock screen is open.
		int alarms = shadowOf((AlarmManager) clock.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
		String bar = texts(clock.findViewById(R.id.showClockTalkingPeriodBar));
		View flip = clock.getSupportFragmentManager().findFragmentById(R.id.genericClockFragment).getView();
		String before = texts(flip);
		// Sleeps past a second of real time and then runs two seconds of looper time, so a clock
		// that reads the real time has moved on when its next update is delivered.
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		String after = texts(flip);
		long t = SystemClock.uptimeMillis();
		// Drags upward in steps of 20: y 300 at t, then 280, 260, 240 and 220 at t+20 to t+80 ms;
		// the window brightness that results must stay between 0.1 and 0.9.
		clock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y > 200; y -= 20) clock.onTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		float brightness = clock.getWindow().getAttributes().screenBrightness;
		clock.findViewById(R.id.backImageView).performClick(); // closes the tutorial overlay
		// With the overlay gone, this back press asks the user to confirm leaving the quick clock.
		clock.findViewById(R.id.backImageView).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true); // don't show again
		// Confirming with the box checked must finish the screen, turn the quick clock item off
		// and store that the leave alert is no longer shown.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		boolean finishing = clock.isFinishing();
		c.pause().stop().destroy();
		// One string holds every checked value, so a mismatch prints them all at once; enabled is
		// read twice, from the item loaded while running and again from the database.
		String seen = next.getComponent().getShortClassName() + ", frequency " + item.getTalkingPeriods().get(0).getFrequency() + " s, enabled "
				+ item.isEnabledInBackground() + ", alarms " + alarms + ", back confirmed: finishing " + finishing + ", item enabled "
				+ new TalkingItemDao().getQuickClockItem(DbHelper.getDbHelper(app)).isEnabledInBackground() + ", leave alert " + PrefsUtils.getQuickClockLeaveAlert(app);
		System.out.println("Quick clock: picked 0:15 -> " + seen + "; bar [" + bar + "], flip " + before + " -> " + after + ", brightness after drag " + brightness);
		assertEquals(".ui.activity.FreeShowClockActivity, frequency 900 s, enabled true, alarms 2, back confirmed: finishing true, item enabled false, leave alert false", seen);
		assertTrue(bar.contains("15m") && !before.equals(after) && brightness >= 0.1f && brightness <= 0.9f);
	}

	@Test
	public void itemClock() {
		// Talks every 600 s, which the clock screen shows as 10m.
		TalkingItem item = saveItem(app, "Kitchen", 600);
		FreeMainActivity main = startMain();
		clickMasterSwitch(main);
		ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.activeItemsListFragment)).getListView();
		list.performItemClick(null, 1, 1); // row 0 is the section header
		Intent next = shadowOf(main).getNextStartedActivity();
		// -1 is returned when the extra is missing, so a click that passes no id fails here.
		assertEquals(item.getId(), next.getLongExtra("talking_item_id", -1));
		FreeShowClockActivity clock = Robolectric.buildActivity(FreeShowClockActivity.class, next).setup().visible().get();
		idle();
		TextView label = (TextView) clock.findViewById(R.id.labeliew), freq = (TextView) clock.findViewById(R.id.frequencyView);
		String before = label.getText() + " every " + freq.getText().toString().trim();
		DbHelper db = DbHelper.getDbHelper(app);
		// Reloads the stored item, changes its label and frequency (1800 s shows as 30m) and saves
		// it; the refresh broadcast must update the open clock screen without restarting it.
		item = new TalkingItemDao().getById(db, item.getId());
		item.setLabel("Hall");
		item.getTalkingPeriods().get(0).setFrequency(1800);
		new TalkingItemDao().insertOrUpdateById(db, item);
		TalkingItemsListFragment.sendBroadcastForRefresh(app, false);
		idle();
		String after = label.getText() + " every " + freq.getText().toString().trim();
		System.out.println("Item clock: " + before + ", after refresh broadcast " + after);
		assertEquals("Kitchen every 10m Hall every 30m", before + " " + after);
	}

	@Test
	public void settings() {
		// Makes a test TTS engine the default and registers a service that answers the TTS_SERVICE
		// intent for its package, so the engine row can show that service's label as its summary.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "org.example.tts");
		ResolveInfo engine = new ResolveInfo();
		engine.serviceInfo = new ServiceInfo();
		engine.serviceInfo.nonLocalizedLabel = "Example TTS";
		engine.serviceInfo.applicationInfo = new ApplicationInfo();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE").setPackage("org.example.tts"), engine);
		SettingsActivity s = openSettings(startMain());
		// Read before the language changes: for English the format row is not on the screen, which
		// the assertion expects.
		boolean formatForEnglish = s.findPreference(s.getString(R.string.settings_talking_format_time_key)) != null;
		// Each choose clicks a list entry by index, and the stored value is read back through
		// PrefsUtils below; index and stored value can differ, e.g. notification index 1 is stored
		// as -2 and standard mode index 1 as 2.
		choose(s, R.string.settings_time_display_modes_list_key, 1);
		choose(s, R.string.settings_language_key, 5);
		choose(s, R.string.settings_talking_format_time_key, 1);
		choose(s, R.string.settings_notification_key, 1);
		// A plain click toggles each of these two checkbox rows; both read back true.
		click(s, R.string.settings_volume_use_system_volume_key);
		click(s, R.string.settings_volume_play_in_silent_vibrate_mode_key);
		choose(s, R.string.settings_talking_item_default_color_mode_key, 1);
		// The engine row must open the system TTS settings, which shows as the next started
		// intent.
		click(s, R.string.settings_tts_engine_key);
		String ttsAction = shadowOf(s).getNextStartedActivity().getAction();
		// Reports successful TTS initialisation to the TextToSpeech instance that the settings
		// screen created.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Marks one tutorial as shown so the reset has something to clear; the empty map expected
		// afterwards shows that it cleared.
		s.getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).edit().putBoolean("hasShot100", true).commit();
		click(s, R.string.settings_showcase_clear_key).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String seen = PrefsUtils.getTalkingStandardMode(s) + " " + PrefsUtils.getLanguageId(s) + " " + PrefsUtils.getTalkingFormatType(s) + " "
				+ PrefsUtils.getNotificationPriority(s) + " " + PrefsUtils.getUseSystemVolume(s) + " " + PrefsUtils.getPlayInSilentVibrateMode(s) + " "
				+ PrefsUtils.getTalkingItemDefaultColorMode(s) + "; format row for English " + formatForEnglish + "; TTS row opens " + ttsAction + ", summary "
				+ s.findPreference(s.getString(R.string.settings_tts_engine_key)).getSummary() + "; tutorial reset leaves " + s.getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).getAll()
				+ ", result " + shadowOf(s).getResultCode() + "; version row " + s.findPreference(s.getString(R.string.settings_version_key)).getTitle();
		System.out.println("Settings: PrefsUtils reads standard/language/format/notification/systemVolume/silent/colorMode " + seen);
		assertEquals("2 5 1 -2 true true 1; format row for English false; TTS row opens com.android.settings.TTS_SETTINGS, summary Example TTS;"
				+ " tutorial reset leaves {}, result 99; version row Talking Clock 1.0", seen);
		// Destroying the activity must shut down its TextToSpeech instance.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(s);
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void tutorials() {
		PrefsUtils.setTalkingItemDefaultColorMode(app, PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_RANDOM);
		String seen = "";
		// Three rounds, each adding the overlay counts for the main, clock and add-item screens
		// plus a space: all shown on first use, none on the second run, and all again after the
		// reset at the end of round 1, giving "111 000 111 ".
		for (int round = 0; round < 3; round++) {
			FreeMainActivity main = startMain();
			// Clicked only in the first round; the stored state carries over to the later rounds.
			if (round == 0) clickMasterSwitch(main);
			seen += showcases(main.getWindow().getDecorView());
			ActivityController<FreeShowClockActivity> clock = Robolectric.buildActivity(FreeShowClockActivity.class, openQuickClock(main, 15)).setup();
			idle();
			seen += showcases(clock.get().getWindow().getDecorView());
			clock.get().onBackPressed();
			clock.pause().stop().destroy();
			main.findViewById(R.id.addItemButton).performClick();
			// The add button opens a chooser dialog, and its auto entry starts the add-item
			// activity for a result.
			ShadowDialog.getLatestDialog().findViewById(R.id.autoContainer).performClick();
			Activity add = Robolectric.buildActivity(FreeAddTalkingItemActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().visible().get();
			idle();
			seen += showcases(add.getWindow().getDecorView()) + " ";
			add.onBackPressed();
			// The reset in round 1 is what makes round 2 show every overlay again.
			if (round == 1) click(openSettings(main), R.string.settings_showcase_clear_key).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		System.out.println("Tutorials: overlays shown on main/clock/add-item, first run, second run, after reset: " + seen.trim());
		assertEquals("111 000 111 ", seen);
	}

	/** Stands in for the home screen's widget host, so WidgetProvider's provider-wide updates reach the widget. */
	static void hostWidgets(final AppWidgetManager widgets) throws Exception {
		// The proxy implements the internal widget service interface through reflection and
		// returns null from every call.
		Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
		ReflectionHelpers.setField(widgets, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, m, args) -> {
			// Turns a provider-wide update into a per-id update of each widget of that provider,
			// which the shadow manager applies to its widget views.
			if (m.getName().equals("updateAppWidgetProvider")) widgets.updateAppWidget(widgets.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
			return null;
		}));
	}

	@Test
	public void notificationAndWidget() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Must run before createWidget and the master switch, so every provider-wide update from
		// then on reaches the widget.
		hostWidgets(widgets);
		int widgetId = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget);
		saveItem(app, "Kitchen", 600);
		clickMasterSwitch(startMain());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Inflates the notification's RemoteViews into real views, so its texts can be read and
		// its switch clicked.
		View notification = shadowOf(nm).getNotification(-100).contentView.apply(app, null);
		String on = texts(shadowOf(widgets).getViewFor(widgetId)) + " | " + texts(notification);
		// Tapping the widget switch must turn the master switch off, cancel the notification (null
		// below) and show Off on the widget.
		shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.switchView).performClick();
		idle();
		String off = texts(shadowOf(widgets).getViewFor(widgetId)) + " | notification " + shadowOf(nm).getNotification(-100);
		boolean masterAfterWidget = PrefsUtils.isMasterSwitchEnabled(app);
		// Turns the master switch back on through the widget, then off again through the
		// notification's own switch; it must end up off.
		shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.switchView).performClick();
		idle();
		shadowOf(nm).getNotification(-100).contentView.apply(app, null).findViewById(R.id.switchView).performClick();
		idle();
		System.out.println("Notification and widget: on [" + on + "], widget switch tapped [" + off + "], on again, notification switch tapped: master="
				+ PrefsUtils.isMasterSwitchEnabled(app));
		assertEquals("Talking Clock Active: 1 ON | Talking Clock Clocks are on OFF", on);
		assertEquals("Talking Clock Off OFF | notification null", off);
		assertFalse(masterAfterWidget || PrefsUtils.isMasterSwitchEnabled(app));
	}

	@Test
	public void backupRoundTrip() throws Exception {
		// The platform helpers move files with native code that is inert under Robolectric: the test carries the files
		// they name, as the transport would, around the agent's own onBackup/onRestore.
		MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
		// One state file serves both backup runs and the restore.
		ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(app.getCacheDir(), "state"), ParcelFileDescriptor.parseMode("rw"));
		try { // no database to copy yet: the run fails instead of sending an empty one
			agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
			fail();
		} catch (java.io.IOException expected) {
		}
		// files/database.db is where the restore below reads the database, and the failed run must
		// leave nothing there.
		assertFalse(new File(app.getFilesDir(), "database.db").exists());
		clickMasterSwitch(startMain());
		TalkingItem item = saveItem(app, "Saved", 600);
		PrefsUtils.saveQuickClockFrequency(app, 1200);
		agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
		// Reads the agent's helper map by reflection to find the preference groups the prefs
		// helper backs up; the first group names the file captured here.
		Map<String, Object> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
		String[] groups = ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups");
		File prefsFile = new File(app.getDataDir(), "shared_prefs/" + groups[0] + ".xml");
		byte[] prefs = Files.readAllBytes(prefsFile.toPath());
		// Captures the bytes the transport would have sent: the preferences file and the live
		// database.
		byte[] db = Files.readAllBytes(agent.getDatabasePath("database.db").toPath());
		assertFalse(new File(app.getFilesDir(), "database.db").exists());

		// Moves all three values away from the backup before restoring: the frequency from 1200 to
		// 60, the master switch from on to off, and the item deleted.
		PrefsUtils.saveQuickClockFrequency(app, 60);
		PrefsUtils.setMasterSwitchEnabled(app, false);
		new TalkingItemDao().deleteById(DbHelper.getDbHelper(app), item);
		// Puts the captured files where the helpers would have written them during a restore.
		Files.write(prefsFile.toPath(), prefs);
		Files.write(new File(app.getFilesDir(), "database.db").toPath(), db);
		// An empty data stream with app version 1 leaves only the agent's own restore code to act
		// on the files written above.
		agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, state);
		// Drops cached preference values, so the restored file is read again.
		app.reloadSharedPreferences();
		TalkingItem restored = new TalkingItemDao().getById(DbHelper.getDbHelper(app), item.getId());
		System.out.println("Backup: groups " + groups[0] + " + " + groups[1] + "; after restore quick clock frequency " + PrefsUtils.getQuickClockFrequency(app)
				+ ", master " + PrefsUtils.isMasterSwitchEnabled(app) + ", item " + (restored == null ? null : restored.getLabel()));
		assertTrue(PrefsUtils.getQuickClockFrequency(app) == 1200 && PrefsUtils.isMasterSwitchEnabled(app) && restored.getLabel().equals("Saved"));
	}

	@Test
	public void debugLog() throws Exception {
		saveItem(app, "Kitchen", 600);
		FreeMainActivity main = startMain();
		clickMasterSwitch(main);
		// Turning the master switch on with an item saved must have written lines to
		// files/logs.txt.
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "logs.txt").toPath()));
		DebugLog.showDebugLodDialog(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String shown = texts(dialog.getWindow().getDecorView());
		String line = "";
		// Keeps the last line that names the item.
		for (String l : log.split("\n")) if (l.contains("Kitchen")) line = l;
		System.out.println("Debug log: logs.txt has " + log.split("\n").length + " lines, e.g. '" + line + "'; dialog shows the file: " + shown.contains(log.trim()));
		// The whole file must start with a timestamped line and mention the remote master switch
		// change somewhere; (?s) lets .* cross line breaks.
		assertTrue(log, log.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: .*onMasterSwitchCheckChangedRemotely.*"));
		assertTrue(line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: enabled Kitchen period \\d+ enabled=true") && shown.contains(log.trim()));
	}

	@Test
	public void slidingMenuCancelsTutorialAutoOpen() {
		saveItem(app, "Kitchen", 600);
		FreeMainActivity main = startMain();
		clickMasterSwitch(main);
		main.onBackPressed(); // closes the quick-clock hint, so the active-items hint can show
		TalkingItemsListFragment.sendBroadcastForRefresh(app);
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS); // the hint's gesture has queued the menu to open 3 s later
		SlidingMenu sm = main.getSlidingMenu();
		// After 2.5 s of looper time the queued open is 0.5 s away; opening and closing the menu
		// by hand must cancel it, so five more seconds leave the menu closed.
		sm.showMenu();
		sm.showContent();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse("the tutorial reopened the menu the user closed", sm.isMenuShowing());
		main.onBackPressed(); // no overlay left: opening the menu must not fail
		sm.showMenu();
		assertTrue(sm.isMenuShowing());
	}
}
