/*
 * Stores talking items through the DAO, switches talking on from the main screen's master switch,
 * and fires AlarmManager intents by hand. It then inspects the audio queue player, the
 * TextToSpeech shadow, the notifications, the AlarmKlaxon service and the stored periods. setUp
 * pins local time to 12:00:05 with noon() and gives every media file a length of 1000 ms; tearDown
 * restores the zone. period() makes an 11:00-13:10 window, so at noon 1 h has gone and 1 h 10 is
 * left, which are the spoken durations the tests expect. fire() pins noon again before each
 * broadcast, and queued() reads and empties the player between fires.
 */
package com.draririx.talkingclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.media.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.*;
import android.widget.*;

import com.draririx.talkingclock.alarm.AlarmKlaxon;
import com.draririx.talkingclock.audio.*;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.*;
import com.draririx.talkingclock.entity.*;
import com.draririx.talkingclock.entity.TalkingPeriod.*;
import com.draririx.talkingclock.free.ui.activity.*;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.*;
import com.draririx.talkingclock.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

/** Talking and alarms: items made by DAO, switched on from the main screen, alarms fired from AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class TalkingAndAlarmsTest extends TestSupport {

	Application app;
	Activity main;
	/**
	 * Set by ring(), so a test can destroy the service or pass it another start command.
	 */
	ServiceController<AlarmKlaxon> klaxon;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		noon();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// MediaInfo(1000, 0) gives each source a 1000 ms duration and no preparation delay, so a
		// clip ends after one second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Sets the default time zone so that the local time is 12:00:05 now. */
	static void noon() {
		// The zone offset is 43,205,000 ms minus the milliseconds already gone in the UTC day. For
		// example, at 09:00:00 UTC the offset is +3 h 0 min 5 s, and local time reads 12:00:05.
		TimeZone.setDefault(new SimpleTimeZone((int) (43205000L - System.currentTimeMillis() % DateUtils.DAY_IN_MILLIS), "T"));
		// Reset after every zone change, so MyAlarmManager's static field holds a Calendar made in
		// the new default zone.
		ReflectionHelpers.setStaticField(MyAlarmManager.class, "c", Calendar.getInstance());
	}

	@After
	public void tearDown() {
		// Passing null makes TimeZone fall back to the JVM's original default zone.
		TimeZone.setDefault(null);
		ReflectionHelpers.setStaticField(MyAlarmManager.class, "c", Calendar.getInstance());
	}

	/** Stores an item (repeat days) with one enabled period 11:00-13:10 that has a pre-sound. */
	TalkingPeriod period(TalkingType type, EndEvent end, int days) {
		TalkingItem ti = new TalkingItem();
		ti.setLabel("Work");
		ti.setDaysOfWeek(new DaysOfWeek(days));
		// The constructor takes seconds: 39,600 s is the start at 11:00, and 7,800 s is a 130 min
		// length ending at 13:10.
		TalkingPeriod tp = new TalkingPeriod(11 * 3600, 130 * 60);
		tp.setEnabledInBackground(true);
		tp.setTalkingType(type);
		tp.setEndEvent(end);
		tp.setPreTalkingType(PreTalkingType.FILE);
		tp.setPreTalkingTypeFileUri("content://chime");
		ti.getTalkingPeriods().add(tp);
		// Saving gives the period its id, which the alarm actions and stored() look up.
		new TalkingItemDao().insertOrUpdateById(DbHelper.getDbHelper(app), ti);
		return tp;
	}

	void language(int id) {
		PrefsUtils.getDefaultPreferences(app).edit().putInt(app.getString(R.string.settings_language_key), id).commit();
	}

	AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Opens the main screen from the launcher. */
	void start() {
		Activity launcher = Robolectric.buildActivity(FakeMainActivity.class).setup().get();
		main = Robolectric.buildActivity(FreeMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the main screen's master switch. */
	void toggle() {
		noon();
		clickMasterSwitch(main);
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Matches on the action "com.draririx.talkingclock." + prefix + period id, and returns null
	 * when no scheduled alarm has it.
	 */
	ScheduledAlarm alarm(String prefix, TalkingPeriod tp) {
		for (ScheduledAlarm a : alarms())
			if (shadowOf(a.operation).getSavedIntent().getAction().equals("com.draririx.talkingclock." + prefix + tp.getId())) return a;
		return null;
	}

	/** Sends the scheduled alarm's intent, as AlarmManager would, at 12:00:05. */
	void fire(String prefix, TalkingPeriod tp) {
		noon();
		app.sendBroadcast(shadowOf(alarm(prefix, tp).operation).getSavedIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Clip names or TTS texts of the part playing and of the queued parts, without the pre-sound; then stops the player. */
	static String queued() {
		List<String> names = new ArrayList<String>();
		Object player = MyApplication.AUDIO_QUEUE_PLAYER;
		AudioSpokenEntityPart current = ReflectionHelpers.getField(player, "currentlyPlaingPart");
		if (current != null) names.add(current.getContent());
		for (AudioSpokenEntityPart p : ReflectionHelpers.<LinkedList<AudioSpokenEntityPart>>getField(player, "queue")) names.add(p.getContent());
		AudioHelper.stopAll();
		ReflectionHelpers.setField(player, "currentlyPlaingPart", null);
		// The pre-sound is removed only when another entry follows it; an empty queue gives "[]".
		return names.toString().replace("content://chime, ", "");
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	String scheduled() {
		List<String> l = new ArrayList<String>();
		for (ScheduledAlarm a : alarms())
			l.add(shadowOf(a.operation).getSavedIntent().getAction().substring(26) + "@" + new java.text.SimpleDateFormat("HH:mm").format(a.triggerAtTime));
		return l.toString();
	}

	/**
	 * Switching on schedules the period's start alarm at 11:00 and its end-event alarm at 13:10,
	 * and posts ongoing notification -100. Switching off leaves the alarms scheduled, but firing
	 * one queues nothing.
	 */
	@Test
	public void masterSwitchSchedulesFromTheMainScreen() {
		TalkingPeriod tp = period(TalkingType.CLOCK, EndEvent.ALARM, 127);
		start();
		toggle();
		String on = scheduled();
		assertEquals("[clock_1@11:00, clock_end_event_1@13:10]", on);
		assertNotNull(notification(-100));
		toggle();
		fire("clock_", tp); // alarms stay armed while off, but say nothing
		assertEquals("[]", queued());
		System.out.println("Master switch: the main screen's switch scheduled " + on + " and showed the ongoing notification;"
				+ " switched off again, an alarm queued nothing");
	}

	@Test
	public void scheduledTalkQueuesPreSoundTimeAndAdditionalAtCustomVolume() throws Exception {
		language(AudioHelper.LANGUAGE_EN);
		TalkingPeriod tp = period(TalkingType.CLOCK, EndEvent.NOTHING, 127);
		tp.setAdditionalTalkingType(AdditionalTalkingType.TTS);
		tp.setAdditionalTalkingTypeTTS("Stand up");
		tp.setCustomVolume(50);
		tp.update(app);
		start();
		toggle();
		audio().setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);
		if (System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS > 59000) Thread.sleep(1500); // both alarms in one minute
		fire("clock_", tp);
		int volume = audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		ScheduledAlarm next = alarm("clock_", tp);
		// The gap from the period's start_time_millis extra to the next trigger: 65 min after
		// 11:00 is 12:05.
		long nextMinutes = (next.triggerAtTime - shadowOf(next.operation).getSavedIntent().getLongExtra("start_time_millis", 0)) / DateUtils.MINUTE_IN_MILLIS;
		String talk = queued();
		assertEquals("[en_12o, Stand up]", talk);
		assertEquals(4, volume); // 50 % of 7, rounded up
		assertEquals(65, nextMinutes);
		fire("clock_", tp); // CLOCK talks at most once a minute
		assertEquals("[]", queued());
		System.out.println("Scheduled talk: the 12:00 alarm queued the pre-sound, " + talk + " at notification volume " + volume
				+ "/7 and set the next alarm " + nextMinutes + " min after the 11:00 start; a second alarm in that minute queued nothing");
	}

	@Test
	public void languagesQueueClipsForElapsedAndLeftTime() {
		TalkingPeriod stopwatch = period(TalkingType.STOPWATCH, EndEvent.NOTHING, 127);
		TalkingPeriod timer = period(TalkingType.TIMER, EndEvent.NOTHING, 127);
		start();
		toggle();
		String out = "";
		for (int lang : new int[] { AudioHelper.LANGUAGE_PL, AudioHelper.LANGUAGE_DE, AudioHelper.LANGUAGE_KO }) {
			language(lang);
			fire("clock_", stopwatch);
			out += queued();
			fire("clock_", timer);
			out += queued();
		}
		assertEquals("[pl_minela, pl_1, pl_godzina][pl_pozostala, pl_1, pl_godzina, pl_10, pl_minut]"
				+ "[de_eine, de_stunde, de_vorbei][de_noch, de_eine, de_stunde, de_10, de_minuten]"
				+ "[ko_1h, ko_kan, ko_elapsed][ko_1h, ko_kan, ko_10m, ko_nam_assseubnida]", out);
		System.out.println("Languages: at 12:00, 1h elapsed and 1h10 left queued " + out);
	}

	/** An engine whose default language is US English (the shadow answers none). */
	@Implements(TextToSpeech.class)
	public static class UsEngine extends ShadowTextToSpeech {
		@Implementation
		protected Locale getDefaultLanguage() {
			return Locale.US;
		}
	}

	/** Does what the bound engine service does: reports a successful start. */
	static TextToSpeech initEngine() {
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();
		return engine;
	}

	/**
	 * With Japanese set and the engine lacking it, the main screen warns, and the warning's
	 * negative button opens the TTS settings. Once US English is available, the Japanese clock
	 * texts are spoken in the engine's default en_US. After German is added, the German timer text
	 * is spoken in de_DE on the same engine, which is not shut down.
	 */
	@Test
	@Config(shadows = UsEngine.class)
	public void ttsSpeaksInThePartsLocaleElseTheEnginesAndOffersTheTtsSettings() {
		language(AudioHelper.LANGUAGE_JA);
		TalkingPeriod clock = period(TalkingType.CLOCK, EndEvent.NOTHING, 127);
		TalkingPeriod timer = period(TalkingType.TIMER, EndEvent.NOTHING, 127);
		clock.setAdditionalTalkingType(AdditionalTalkingType.TTS);
		clock.setAdditionalTalkingTypeTTS("Stand up");
		for (TalkingPeriod tp : new TalkingPeriod[] { clock, timer }) {
			tp.setTalkingTypeTTS(true);
			tp.setPreTalkingType(PreTalkingType.NOTHING);
			tp.update(app);
		}
		start(); // the main screen checks that the engine has the language
		initEngine();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
		TextToSpeech engine = initEngine(); // the check shut the first engine down and asked for another
		toggle();
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		fire("clock_", clock);
		ShadowLooper.idleMainLooper(); // the engine reports each text done
		String ja = shadowOf(engine).getSpokenTextList() + " in " + shadowOf(engine).getCurrentLanguage();
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
		language(AudioHelper.LANGUAGE_DE);
		fire("clock_", timer);
		String de = shadowOf(engine).getLastSpokenText() + " in " + shadowOf(engine).getCurrentLanguage();
		assertFalse(shadowOf(engine).isShutdown());
		assertEquals("[12:00, Stand up] in en_US", ja);
		assertEquals("noch eine Stunde 10 Minuten in de_DE", de);
		System.out.println("TTS: an engine without Japanese got '" + shadowOf(warning).getTitle() + "', whose button opened the TTS settings; a live engine spoke "
				+ ja + ", then '" + de + "'");
	}

	/** Fires the end-event alarm, then starts the alarm service and the full-screen dialog as the system would. */
	AlarmDialogActivity ring(String prefix, TalkingPeriod tp) {
		shadowOf(app).clearStartedServices();
		fire(prefix, tp);
		// Starts the service from the intent the end-event broadcast started, with start id 1. The
		// dialog is built from notification 876's full-screen intent.
		klaxon = Robolectric.buildService(AlarmKlaxon.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		return Robolectric.buildActivity(AlarmDialogActivity.class, shadowOf(notification(876).fullScreenIntent).getSavedIntent()).setup().get();
	}

	/** Lifts a finger at this fraction of the dialog's pad width, half way down, as a user ends a drag. */
	static void release(AlarmDialogActivity dialog, float x) {
		View pad = dialog.findViewById(R.id.glowPadView);
		// Only ACTION_UP is sent, at x times the pad width, so the pad picks its target from where
		// the finger lifts.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * pad.getWidth(), pad.getHeight() / 2f, 0));
	}

	TalkingPeriod stored(TalkingPeriod tp) {
		return new TalkingPeriodDao().getById(DbHelper.getDbHelper(app), tp.getId());
	}

	@Test
	public void alarmEndEventRingsAndIsSnoozedThenDismissedFromItsDialog() {
		TalkingPeriod tp = period(TalkingType.CLOCK, EndEvent.ALARM, 0);
		// A non-zero alarm stream volume, set before ringing starts.
		audio().setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		start();
		toggle();
		AlarmDialogActivity dialog = ring("clock_end_event_", tp);
		Notification n = notification(876);
		String shown = n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT) + " [" + n.actions[0].title + ", " + n.actions[1].title + "]";
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(klaxon.get(), "mMediaPlayer").isPlaying()
				&& shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating() && stored(tp).isAlarmRinging());
		release(dialog, 0.85f); // over the right target, Snooze
		ShadowLooper.idleMainLooper();
		klaxon.destroy();
		// The stored elapsed-realtime snooze deadline minus now, rounded to minutes, gives the 10
		// min snooze.
		long snooze = Math.round((stored(tp).getElapsedSnoozedMillis() - SystemClock.elapsedRealtime()) / 60000.0);
		assertTrue(dialog.isFinishing() && notification(876) == null);
		assertEquals(10, snooze);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm("clock_snoozed_end_event_", tp).type);
		dialog = ring("clock_snoozed_end_event_", tp);
		release(dialog, 0.15f); // over the left target, Dismiss
		ShadowLooper.idleMainLooper();
		TalkingPeriod dismissed = stored(tp);
		// A dismiss resets the stored snooze deadline to -1.
		assertEquals(-1, dismissed.getElapsedSnoozedMillis());
		assertFalse(dismissed.isEnabledInBackground()); // one-shot item
		System.out.println("End-event alarm: rang, vibrated, showed notification 876 '" + shown + "' and the dialog; the right target (Snooze) snoozed it for "
				+ snooze + " min, the snooze alarm rang again, the left target (Dismiss) dismissed it: stored snooze " + dismissed.getElapsedSnoozedMillis()
				+ ", one-shot period enabled " + dismissed.isEnabledInBackground());
	}

	@Test
	public void mutedStreamWarnsOnSwitchOnUntilDontShowAgain() {
		period(TalkingType.CLOCK, EndEvent.NOTHING, 127);
		PrefsUtils.getDefaultPreferences(app).edit().putBoolean(app.getString(R.string.settings_volume_use_system_volume_key), true).commit();
		audio().setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		start();
		toggle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
		((CompoundButton) alert.findViewById(com.draririx.libs.R.id.checkBox)).setChecked(true);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		toggle();
		toggle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("Volume warning: switching on with the stream muted showed '" + text + "'; after \"don't show again\" and OK, switching off and on showed none");
	}

	@Test
	public void everyLanguageBuildsClipsThatExistAndTurkishSaysMidnight() {
		List<String> missing = new ArrayList<String>();
		// Walks language ids 0 to 15 at four times, from 00:00 to 23:59, and collects every clip
		// name that has no raw resource.
		for (int lang = 0; lang < 16; lang++) {
			LanguageLogic lu = AudioHelper.getLanguageLogic(lang);
			for (int[] t : new int[][] { { 0, 0 }, { 1, 1 }, { 12, 22 }, { 23, 59 } }) {
				AudioSpokenEntity ase = new AudioSpokenEntity(lu, 1, -1);
				lu.speakTime(t[0], t[1], ase, 0, false, true);
				if (t[0] + t[1] > 0) { // AudioHelper speaks no 0h0m duration
					lu.speakTimeElapsed(t[0], t[1], ase, false);
					lu.speakTimeLeft(t[0], t[1], ase, false);
				}
				for (AudioSpokenEntityPart p : ase.getSpokenEntityParts())
					if (app.getResources().getIdentifier(p.getContent(), "raw", app.getPackageName()) == 0) missing.add(p.getContent());
			}
		}
		assertEquals("[]", missing.toString());
		LanguageLogic tr = AudioHelper.getLanguageLogic(AudioHelper.LANGUAGE_TR);
		AudioSpokenEntity ase = new AudioSpokenEntity(tr, 1, -1);
		// With the tts flag true, Turkish returns text instead of a clip name, and midnight is
		// said as a phrase.
		tr.speakTime(0, 0, ase, 0, true, true);
		assertEquals("Saat gece yarısı", ase.getSpokenEntityParts().get(0).getContent());
		LanguageLogic ko = AudioHelper.getLanguageLogic(AudioHelper.LANGUAGE_KO);
		ase = new AudioSpokenEntity(ko, 1, -1);
		for (boolean tts : new boolean[] { false, true })
			for (int[] t : new int[][] { { 2, 0 }, { 0, 10 } }) {
				ko.speakTimeElapsed(t[0], t[1], ase, tts);
				ko.speakTimeLeft(t[0], t[1], ase, tts);
			}
		List<String> said = new ArrayList<String>();
		for (AudioSpokenEntityPart p : ase.getSpokenEntityParts()) said.add(p.getContent());
		assertEquals("[ko_2h, ko_kan, ko_elapsed, ko_2h, ko_kan, ko_nam_assseubnida, ko_10m, ko_elapsed, ko_10m, ko_nam_assseubnida,"
				+ " 2시간 경과, 2시간 남았습니다, 10분 경과, 10분 남았습니다]", said.toString()); // "kan"/"간" makes the hours a duration
	}

	@Test
	public void customVolumeTalkRestoresTheNotificationVolume() {
		// The engine reports ERROR, so nothing is spoken and the voice-call volume stays 2 instead
		// of being changed for the 50 % talk.
		audio().setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		audio().setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);
		AudioHelper.playTTS(app, "Hi", 1, AudioHelper.LANGUAGE_EN, 50);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR); // no engine
		assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		AudioHelper.playUri(app, "content://chime", 1, 50);
		// 50 % of the notification stream's 7 steps, rounded up, is 4.
		assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		// Two seconds cover the 1000 ms clip from setUp, so playback ends and the volume returns
		// to 6.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		AudioHelper.playUri(app, "content://chime", 1, 50);
		PrefsUtils.setMasterSwitchEnabled(app, false); // switching off stops the talk
		assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
	}

	@Test
	public void alarmServiceEndClosesNotificationAndDialog() {
		TalkingPeriod tp = period(TalkingType.CLOCK, EndEvent.ALARM, 127);
		start();
		toggle();
		AlarmDialogActivity dialog = ring("clock_end_event_", tp);
		klaxon.destroy();
		ShadowLooper.idleMainLooper();
		assertTrue(notification(876) == null && dialog.isFinishing());
	}

	@Test
	public void secondAlarmDismissesTheFirstAndKeepsRinging() {
		TalkingPeriod first = period(TalkingType.CLOCK, EndEvent.ALARM, 0);
		TalkingPeriod second = period(TalkingType.CLOCK, EndEvent.ALARM, 0);
		start();
		toggle();
		ring("clock_end_event_", first);
		// The second period's end event reaches the running service as start id 2. The first
		// one-shot period is turned off, and the second keeps ringing and stays on.
		fire("clock_end_event_", second); // the running service gets the new start
		klaxon.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		ShadowLooper.idleMainLooper();
		assertFalse(stored(first).isEnabledInBackground()); // one-shot
		assertTrue(stored(second).isAlarmRinging() && stored(second).isEnabledInBackground());
	}

	/**
	 * The main screen creates a TextToSpeech engine at start. A fire before the engine reports its
	 * start still queues the TTS text ahead of the clip, because the text is set to go before the
	 * main talk.
	 */
	@Test
	public void additionalTtsMakesTheMainScreenCheckTheTtsEngineAndTheClipsWaitForIt() {
		language(AudioHelper.LANGUAGE_EN);
		TalkingPeriod tp = period(TalkingType.CLOCK, EndEvent.NOTHING, 127);
		tp.setPreTalkingType(PreTalkingType.NOTHING);
		tp.setAdditionalTalkingType(AdditionalTalkingType.TTS);
		tp.setAdditionalTalkingTypeTTS("Stand up");
		tp.setAdditionalTalkingTypeBeforeMain(true);
		tp.update(app);
		start();
		assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		toggle();
		fire("clock_", tp); // the engine has not reported its start yet
		assertEquals("[Stand up, en_12o]", queued());
	}

	@Test
	public void systemTimeChangeReachesTheActiveListAndTheItemClock() {
		TalkingPeriod tp = period(TalkingType.CLOCK, EndEvent.NOTHING, 127);
		start();
		// The active-items fragment must have its "receiver" field registered for
		// ACTION_TIME_CHANGED.
		Object list = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.activeItemsListFragment);
		Activity clock = Robolectric.buildActivity(FreeShowClockActivity.class, new Intent().putExtra("talking_item_id", tp.getParentId())).setup().get();
		TalkingItem ti = new TalkingItemDao().getById(DbHelper.getDbHelper(app), tp.getParentId());
		ti.setLabel("Renamed");
		new TalkingItemDao().insertOrUpdateById(DbHelper.getDbHelper(app), ti);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_CHANGED)).contains(ReflectionHelpers.getField(list, "receiver")));
		// The label was renamed only in the database, so the show-clock screen shows "Renamed"
		// only after the time-change broadcast has made it reload the item.
		assertEquals("Renamed", ((TextView) clock.findViewById(R.id.labeliew)).getText().toString());
	}
}
