/*
 * Holds the settings of one talking period. These cover when it starts and how long it lasts in
 * seconds of the day, how often it speaks, what plays before, during and after, and alarm,
 * vibration and volume options. elapsedSnoozedMillis doubles as the alarm state. Setters wrap
 * starts of a day or more and turn non-positive durations and frequencies into day-based values.
 * update writes the current fields back through the DAO.
 */
package com.draririx.talkingclock.entity;

import android.content.Context;

import com.draririx.libs.entity.Entity;
import com.draririx.libs.util.ClockUtils;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;

public class TalkingPeriod extends Entity {

	private static final long serialVersionUID = 7750401572905472265L;

	/**
	 * Values of elapsedSnoozedMillis: -1 means disabled, 0 means ringing, and any positive value
	 * means snoozed.
	 */
	public static final int ALARM_STATE_DISABLED = -1;
	public static final int ALARM_STATE_RINGING = 0;

	/**
	 * customVolume value for no custom volume, set by the constructor.
	 */
	public static final int VOLUME_NONE = -1;

	public enum TalkingType {
		NOTHING, CLOCK, STOPWATCH, TIMER
	}

	public enum PreTalkingType {
		NOTHING, FILE, CUSTOM
	}

	public enum AdditionalTalkingType {
		NOTHING, TTS, CUSTOM
	}

	public enum EndEvent {
		NOTHING, ALARM, CUSTOM, TTS
	}

	private long parentId;
	private int startSeconds;
	/**
	 * Read by TalkingItem.startManualClockAt as the gap before this period, counted from the
	 * previous period's end unless offsetFromStart is set.
	 */
	private int offsetSeconds = 0;
	private boolean offsetFromStart = false;
	private int durationSeconds;
	/**
	 * Seconds between talks; the constructor default is 300.
	 */
	private int frequency;
	private boolean enabledInBackground;
	private TalkingType talkingType;
	private String talkingTypeAudioFilePath;
	private EndEvent endEvent;
	private String endEventAudioFilePath;
	private long elapsedSnoozedMillis;
	private int colorIndex;
	/**
	 * Not set by the constructor, so 0 until setTalkingStartMillis is called.
	 */
	private long talkingStartMillis;
	private String alarmUri;
	private PreTalkingType preTalkingType;
	private String preTalkingTypeFileUri;
	private String preTalkingTypeCustomUri;
	private boolean talkingTypeTTS;
	private AdditionalTalkingType additionalTalkingType;
	private boolean additionalTalkingTypeBeforeMain;
	private String additionalTalkingTypeTTS;
	private int customVolume;
	private boolean isVibration;
	private boolean isVibrationMorseCode;
	private boolean vibrationRepeatNrOfHours;
	private boolean vibrationRepeatNrOfMinutes;
	private int vibrationRepeatCount;
	private int vibrationRepeatDurationMiliseconds;

	public TalkingPeriod() {
		// One-hour period starting at second 0.
		this(0, ClockUtils.SECONDS_IN_HOUR);
	}

	public TalkingPeriod(int start, int duration) {
		this.startSeconds = start;
		this.durationSeconds = duration;
		this.frequency = 300;
		this.enabledInBackground = false;
		// New periods start disabled and speak the clock, with no pre, additional or end event, no
		// custom volume and no vibration.
		this.talkingType = TalkingType.CLOCK;
		this.talkingTypeAudioFilePath = null;
		this.endEvent = EndEvent.NOTHING;
		this.endEventAudioFilePath = null;
		this.elapsedSnoozedMillis = ALARM_STATE_DISABLED;
		this.colorIndex = -1;
		this.alarmUri = null;
		this.preTalkingType = PreTalkingType.NOTHING;
		this.preTalkingTypeFileUri = null;
		this.preTalkingTypeCustomUri = null;
		this.talkingTypeTTS = false;
		this.additionalTalkingType = AdditionalTalkingType.NOTHING;
		this.additionalTalkingTypeBeforeMain = false;
		this.additionalTalkingTypeTTS = null;
		this.customVolume = VOLUME_NONE;
		this.isVibration = false;
		this.isVibrationMorseCode = false;
		this.vibrationRepeatNrOfHours = false;
		this.vibrationRepeatNrOfMinutes = false;
		this.vibrationRepeatCount = 0;
		this.vibrationRepeatDurationMiliseconds = 0;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setStartSeconds(int startSeconds) {
		// Starts of a day or more wrap with modulo, so a day plus 3600 becomes 3600. Negative
		// values are kept, which lets resetStartTimeForManualItem store -1.
		this.startSeconds = (startSeconds >= ClockUtils.SECONDS_IN_DAY) ? startSeconds
				% ClockUtils.SECONDS_IN_DAY
				: startSeconds;
	}

	public void setOffsetSeconds(int offsetSeconds) {
		this.offsetSeconds = offsetSeconds;
	}

	public void setOffsetFromStart(boolean offsetFromStart) {
		this.offsetFromStart = offsetFromStart;
	}
	
	public void setDurationSeconds(int durationSeconds) {
		// A zero or negative duration gets a day added, so 0 means a full day and -3600 means a
		// day less one hour.
		this.durationSeconds = (durationSeconds <= 0) ? durationSeconds
				+ ClockUtils.SECONDS_IN_DAY
				: durationSeconds;
	}

	public void setFrequency(int frequency) {
		// A non-positive frequency becomes one talk per day, which also keeps the modulo in
		// getLastTalkDuration from dividing by zero.
		this.frequency = (frequency <= 0)
				? ClockUtils.SECONDS_IN_DAY
				: frequency;
	}

	public void setEnabledInBackground(boolean enabledInBackground) {
		this.enabledInBackground = enabledInBackground;
	}

	public void setTalkingType(TalkingType talkingType) {
		this.talkingType = talkingType;
	}

	public void setTalkingTypeAudioFilePath(String talkingTypeAudioFilePath) {
		this.talkingTypeAudioFilePath = talkingTypeAudioFilePath;
	}

	public void setEndEvent(EndEvent endEvent) {
		this.endEvent = endEvent;
	}

	public void setEndEventAudioFilePath(String endEventAudioFilePath) {
		this.endEventAudioFilePath = endEventAudioFilePath;
	}

	public void setElapsedSnoozedMillis(long elapsedSnoozedMillis) {
		this.elapsedSnoozedMillis = elapsedSnoozedMillis;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public void setTalkingStartMillis(long talkingStartMillis) {
		this.talkingStartMillis = talkingStartMillis;
	}

	public void setAlarmUri(String alarmUri) {
		this.alarmUri = alarmUri;
	}

	public void setPreTalkingType(PreTalkingType preTalkingType) {
		this.preTalkingType = preTalkingType;
	}

	public void setPreTalkingTypeFileUri(String uri) {
		this.preTalkingTypeFileUri = uri;
	}

	public void setPreTalkingTypeCustomUri(String uri) {
		this.preTalkingTypeCustomUri = uri;
	}

	public void setTalkingTypeTTS(boolean isTTS) {
		this.talkingTypeTTS = isTTS;
	}

	public void setAdditionalTalkingType(
			AdditionalTalkingType additionalTalkingType) {
		this.additionalTalkingType = additionalTalkingType;
	}

	public void setAdditionalTalkingTypeBeforeMain(
			boolean shouldSpeakAdditionalNotificationBeforeMain) {
		this.additionalTalkingTypeBeforeMain = shouldSpeakAdditionalNotificationBeforeMain;
	}

	public void setAdditionalTalkingTypeTTS(String additionalTalkingTypeTTS) {
		this.additionalTalkingTypeTTS = additionalTalkingTypeTTS;
	}

	public void setIsVibration(boolean isVibration) {
		this.isVibration = isVibration;
	}

	public void setCustomVolume(int customVolume) {
		this.customVolume = customVolume;
	}

	public void setIsVibrationMorseCode(boolean isVibrationMorseCode) {
		this.isVibrationMorseCode = isVibrationMorseCode;
	}

	public void setVibrationRepeatNrOfHours(boolean vibrationRepeatNrOfHours) {
		this.vibrationRepeatNrOfHours = vibrationRepeatNrOfHours;
	}

	public void setVibrationRepeatNrOfMinutes(boolean vibrationRepeatNrOfMinutes) {
		this.vibrationRepeatNrOfMinutes = vibrationRepeatNrOfMinutes;
	}

	public void setVibrationRepeatCount(int vibrationRepeatCount) {
		this.vibrationRepeatCount = vibrationRepeatCount;
	}

	public void setVibrationRepeatDurationMiliseconds(
			int vibrationRepeatDurationMiliseconds) {
		this.vibrationRepeatDurationMiliseconds = vibrationRepeatDurationMiliseconds;
	}

	public long getParentId() {
		return parentId;
	}

	public int getStartSeconds() {
		return startSeconds;
	}

	public int getOffsetSeconds() {
		return offsetSeconds;
	}

	public boolean isOffsetFromStart() {
		return offsetFromStart;
	}
	
	public int getDurationSeconds() {
		return durationSeconds;
	}

	/**
	 * @return duration rounded down to a whole multiple of the frequency, i.e.
	 *         the offset of the last talk from the start
	 */
	public int getLastTalkDuration() {
		// Example: duration 1000 and frequency 300 give 1000 - 100 = 900; duration 3600 gives
		// 3600.
		return durationSeconds - (durationSeconds % frequency);
	}

	public int getEndSeconds() {
		// Not wrapped, so it exceeds a day when start plus duration passes one.
		return startSeconds + durationSeconds;
	}

	public int getLastTalkEndSeconds() {
		// Example: start 3600, duration 1000 and frequency 300 give 4500; like getEndSeconds, it
		// is not wrapped.
		return startSeconds + getLastTalkDuration();
	}

	public int getFrequency() {
		return frequency;
	}

	public boolean isEnabledInBackground() {
		return enabledInBackground;
	}

	public TalkingType getTalkingType() {
		return talkingType;
	}

	public String getTalkingTypeAudioFilePath() {
		return talkingTypeAudioFilePath;
	}

	public EndEvent getEndEvent() {
		return endEvent;
	}

	public String getEndEventAudioFilePath() {
		return endEventAudioFilePath;
	}

	public boolean isSomeEndEvent() {
		// A null endEvent also counts as an event here, because NOTHING.equals(null) is false.
		return !EndEvent.NOTHING.equals(endEvent);
	}

	public long getElapsedSnoozedMillis() {
		return elapsedSnoozedMillis;
	}

	public boolean isAlarmSnoozedOrRinging() {
		return isAlarmSnoozed() || isAlarmRinging();
	}

	public boolean isAlarmSnoozed() {
		// Any positive value counts as snoozed; -1 and 0 do not.
		return elapsedSnoozedMillis > ALARM_STATE_RINGING;
	}

	public boolean isAlarmRinging() {
		return elapsedSnoozedMillis == ALARM_STATE_RINGING;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public long getTalkingStartMillis() {
		return talkingStartMillis;
	}

	public String getAlarmUri() {
		return alarmUri;
	}

	public PreTalkingType getPreTalkingType() {
		return preTalkingType;
	}

	public String getPreTalkingTypeFileUri() {
		return preTalkingTypeFileUri;
	}

	public String getPreTalkingTypeCustomUri() {
		return preTalkingTypeCustomUri;
	}

	public boolean getTalkingTypeTTS() {
		return talkingTypeTTS;
	}

	public AdditionalTalkingType getAdditionalTalkingType() {
		return additionalTalkingType;
	}

	public boolean getAdditionalTalkingTypeBeforeMain() {
		return additionalTalkingTypeBeforeMain;
	}

	public String getAdditionalTalkingTypeTTS() {
		return additionalTalkingTypeTTS;
	}

	public boolean getIsVibration() {
		return isVibration;
	}

	public int getCustomVolume() {
		return customVolume;
	}

	public boolean getIsVibrationMorseCode() {
		return isVibrationMorseCode;
	}

	public boolean getVibrationRepeatNrOfHours() {
		return vibrationRepeatNrOfHours;
	}

	public boolean getVibrationRepeatNrOfMinutes() {
		return vibrationRepeatNrOfMinutes;
	}

	public int getVibrationRepeatCount() {
		return vibrationRepeatCount;
	}

	public int getVibrationRepeatDurationMiliseconds() {
		return vibrationRepeatDurationMiliseconds;
	}

	public void resetStartTimeForManualItem() {
		// -1 marks a manual period whose clock was stopped through TalkingItem.stopManualClock;
		// setStartSeconds stores it unchanged.
		setStartSeconds(-1);
	}

	public void update(Context context) {
		// Persists the current field values through TalkingPeriodDao.updateById, using the helper
		// that DbHelper.getDbHelper returns for this context.
		new TalkingPeriodDao().updateById(DbHelper.getDbHelper(context), this);
	}
}
