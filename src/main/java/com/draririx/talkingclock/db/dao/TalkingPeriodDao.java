/*
 * Maps TalkingPeriod entities to rows of one SQLite table and back, and runs bulk updates and
 * counts over that table. The inherited EntityDao machinery calls the overridden hooks for the
 * table name, the create statement, upgrades, and conversion to and from ContentValues and Cursor
 * rows. toDatabase writes columns by name, but fromDatabase reads them by position, so
 * SELECT_ALL_FIELDS and the reading order must stay in step. Each row points at a parent
 * TalkingItem through PARENT, which the insert, delete and lookup helpers keyed by parent fill in
 * or filter on.
 */
package com.draririx.talkingclock.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.db.dao.EntityDao;
import com.draririx.libs.util.CursorUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;

import java.util.ArrayList;

public class TalkingPeriodDao extends EntityDao<TalkingPeriod> {
	
	public static final String TABLE_NAME = "talking_item_periods_table";
	
	/**
	 * Column name strings are stored in existing databases by the create statement and the ALTER
	 * statements in onUpgradeTo, so changing one makes reads and writes against older tables miss
	 * that column.
	 */
	public static final String PARENT = "parent";
	public static final String START_SECONDS = "start_seconds";
	public static final String OFFSET_SECONDS = "offset_seconds";
	public static final String OFFSET_FROM_START = "offset_from_start";
	public static final String DURATION_SECONDS = "duration_seconds";
	public static final String FREQUENCY_SECONDS = "frequency_seconds";
	public static final String ENABLED_IN_BACKGROUND = "enabled_in_background";
	public static final String TALKING_TYPE = "talking_type";
	public static final String TALKING_TYPE_AUDIO_FILE_PATH = "talking_type_audio_file_path";
	public static final String END_EVENT = "end_event";
	public static final String END_EVENT_AUDIO_FILE_PATH = "end_event_audio_file_path";
	public static final String ELAPSED_SNOOZED_MILLIS = "elapsed_snoozed_millis";
	public static final String COLOR_INDEX = "color_index";
	public static final String TALKING_START_MILLIS = "talking_start_millis";
	public static final String ALARM_URI = "alarm_uri";
	public static final String PRE_TALKING_TYPE = "pre_talking_type";
	public static final String PRE_TALKING_TYPE_FILE_URI = "pre_talking_type_file_uri";
	public static final String PRE_TALKING_TYPE_CUSTOM_URI = "pre_talking_type_custom_uri";
	public static final String TALKING_TYPE_TTS = "talking_type_tts";
	public static final String ADDITIONAL_TALKING_TYPE = "additional_talking_type";
	public static final String ADDITIONAL_TALKING_TYPE_BEFORE_MAIN = "additional_talkign_type_before_main";
	public static final String ADDITIONAL_TALKING_TTS = "additional_talking_type_tts";
	public static final String IS_VIBRATION = "is_vibration";
	public static final String CUSTOM_VOLUME = "custom_volume";
	public static final String VIBRATION_MORSE_CODE = "vibration_morse_code";
	public static final String VIBRATION_REPEAT_NR_OF_HOURS = "vibration_repeat_nr_of_hours";
	public static final String VIBRATION_REPEAT_NR_OF_MINUTES = "vibration_repeat_nr_of_minutes";
	public static final String VIBRATION_REPEAT_COUNT = "vibration_repeat_count";
	public static final String VIBRATION_REPEAT_DURATION_MILISECONDS = "vibration_repeat_duration_miliseconds";
	
	
	/**
	 * Positions in this array are the indexes fromDatabase reads by: LOCAL_ID sits at 0 and PARENT
	 * at 1. A new column needs an entry here at the same place as its read, or every later field
	 * shifts. Names are table-qualified so the projection stays unambiguous if the query joins
	 * another table.
	 */
	private static final String SELECT_ALL_FIELDS [] = new String[] {
		TABLE_NAME + "." + LOCAL_ID,
		TABLE_NAME + "." + PARENT,
		TABLE_NAME + "." + START_SECONDS,
		TABLE_NAME + "." + OFFSET_SECONDS,
		TABLE_NAME + "." + OFFSET_FROM_START,
		TABLE_NAME + "." + DURATION_SECONDS,
		TABLE_NAME + "." + FREQUENCY_SECONDS,
		TABLE_NAME + "." + ENABLED_IN_BACKGROUND,
		TABLE_NAME + "." + TALKING_TYPE,
		TABLE_NAME + "." + TALKING_TYPE_AUDIO_FILE_PATH,
		TABLE_NAME + "." + END_EVENT,
		TABLE_NAME + "." + END_EVENT_AUDIO_FILE_PATH,
		TABLE_NAME + "." + ELAPSED_SNOOZED_MILLIS,
		TABLE_NAME + "." + COLOR_INDEX,
		TABLE_NAME + "." + TALKING_START_MILLIS,
		TABLE_NAME + "." + ALARM_URI,
		TABLE_NAME + "." + PRE_TALKING_TYPE,
		TABLE_NAME + "." + PRE_TALKING_TYPE_FILE_URI,
		TABLE_NAME + "." + PRE_TALKING_TYPE_CUSTOM_URI,
		TABLE_NAME + "." + TALKING_TYPE_TTS,
		TABLE_NAME + "." + ADDITIONAL_TALKING_TYPE,
		TABLE_NAME + "." + ADDITIONAL_TALKING_TYPE_BEFORE_MAIN,
		TABLE_NAME + "." + ADDITIONAL_TALKING_TTS,
		TABLE_NAME + "." + IS_VIBRATION,
		TABLE_NAME + "." + CUSTOM_VOLUME,
		TABLE_NAME + "." + VIBRATION_MORSE_CODE,
		TABLE_NAME + "." + VIBRATION_REPEAT_NR_OF_HOURS,
		TABLE_NAME + "." + VIBRATION_REPEAT_NR_OF_MINUTES,
		TABLE_NAME + "." + VIBRATION_REPEAT_COUNT,
		TABLE_NAME + "." + VIBRATION_REPEAT_DURATION_MILISECONDS,
	};
	

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateTableQuery() {
		// New installs get every column from this statement, while existing databases get later
		// columns only through onUpgradeTo, so a new column must be added in both places.
		return "CREATE TABLE " + getTableName() + "(" +
								LOCAL_ID + " integer primary key autoincrement, " +
								PARENT + " integer, " +								
								START_SECONDS + " integer, " +
								OFFSET_SECONDS + " integer, " +
								OFFSET_FROM_START + " bool, " +
								DURATION_SECONDS + " integer, " +
								FREQUENCY_SECONDS + " integer, " +
								ENABLED_IN_BACKGROUND + " bool, " +
								TALKING_TYPE + " text, " +
								TALKING_TYPE_AUDIO_FILE_PATH + " text, " +
								END_EVENT + " text, " +
								END_EVENT_AUDIO_FILE_PATH + " text, " +
								ELAPSED_SNOOZED_MILLIS + " integer, " +
								COLOR_INDEX + " integer, " +
								TALKING_START_MILLIS + " integer, " +
								ALARM_URI + " text, " +
								PRE_TALKING_TYPE + " text, " +
								PRE_TALKING_TYPE_FILE_URI + " text, " +
								PRE_TALKING_TYPE_CUSTOM_URI + " text, " +
								TALKING_TYPE_TTS + " bool, " +
								ADDITIONAL_TALKING_TYPE + " text, " +
								ADDITIONAL_TALKING_TYPE_BEFORE_MAIN + " bool, " +
								ADDITIONAL_TALKING_TTS + " text, " +
								IS_VIBRATION + " bool, " +
								CUSTOM_VOLUME + " integer, " +
								VIBRATION_MORSE_CODE + " bool, " +
								VIBRATION_REPEAT_NR_OF_HOURS + " bool, " +
								VIBRATION_REPEAT_NR_OF_MINUTES + " bool, " +
								VIBRATION_REPEAT_COUNT + " integer, " +
								VIBRATION_REPEAT_DURATION_MILISECONDS + " integer " +
						 		")";
	}

	@Override
	public String[] getSelectAllFields() {
		return SELECT_ALL_FIELDS;
	}
	
	@Override
	public TalkingPeriod createItem() {
		return new TalkingPeriod();
	}
	
	@Override
	public void onUpgradeTo(SQLiteDatabase sqLiteDatabase, int version) {
		// Each case adds only the columns of its own version, so a database several versions
		// behind ends up with all of them only if this runs once for each intermediate version.
		super.onUpgradeTo(sqLiteDatabase, version);
		
		switch(version){
		case 22:
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + ALARM_URI + " text;");
		    break;
		// The ALTER statements must run before the UPDATE below, because it writes
		// ADDITIONAL_TALKING_TYPE, which does not exist until the ALTER adds it.
		case 23:
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + PRE_TALKING_TYPE + " text;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + PRE_TALKING_TYPE_FILE_URI + " text;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + PRE_TALKING_TYPE_CUSTOM_URI + " text;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + TALKING_TYPE_TTS + " text;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + ADDITIONAL_TALKING_TYPE + " text;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + ADDITIONAL_TALKING_TYPE_BEFORE_MAIN + " bool;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + ADDITIONAL_TALKING_TTS + " text;");
			
			//upgrade custom to nothing and custom here
			sqLiteDatabase.execSQL("UPDATE " + getTableName() + " SET " + TALKING_TYPE + "='" +TalkingPeriod.TalkingType.NOTHING + "', " + 
							ADDITIONAL_TALKING_TYPE + "='"  + TalkingPeriod.AdditionalTalkingType.CUSTOM + "' " +
							"WHERE " + TALKING_TYPE + " = 'CUSTOM'");
		    break;
		case 24:
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + IS_VIBRATION + " bool;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + CUSTOM_VOLUME + " integer;");
		    break;
		case 25:
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_MORSE_CODE + " bool;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_REPEAT_NR_OF_HOURS + " bool;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_REPEAT_NR_OF_MINUTES + " bool;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_REPEAT_COUNT + " integer;");
			sqLiteDatabase.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_REPEAT_DURATION_MILISECONDS + " integer;");
			
			// Rows whose CUSTOM_VOLUME is still null get -1, which getInt would otherwise read back
			// as 0; volumes that users have set are kept.
			sqLiteDatabase.execSQL("UPDATE " + getTableName() + " SET " + CUSTOM_VOLUME + "=-1 WHERE " + CUSTOM_VOLUME + " IS NULL");
		    break;
		// Versions without a case change nothing in this table beyond what the base class does.
		default:
		}
	}
	
	@Override
	protected void toDatabase(ContentValues values, TalkingPeriod entity) {
		// PARENT is not written here; insertByParent adds it. Boolean values are bound by SQLite
		// as 1 or 0, which is what the "<> 0" filters in the queries below rely on.
		super.toDatabase(values, entity);
		
		values.put(START_SECONDS, entity.getStartSeconds());
		values.put(OFFSET_SECONDS, entity.getOffsetSeconds());
		values.put(OFFSET_FROM_START, entity.isOffsetFromStart());
		values.put(DURATION_SECONDS, entity.getDurationSeconds());
		values.put(FREQUENCY_SECONDS, entity.getFrequency());
		values.put(ENABLED_IN_BACKGROUND, entity.isEnabledInBackground());
		// Enum values are stored by name(); fromDatabase parses them with valueOf, and the upgrade
		// and getIsTtsUsed queries compare against these names, so renaming an enum constant
		// leaves stored rows unmatched.
		values.put(TALKING_TYPE, entity.getTalkingType().name());
		values.put(TALKING_TYPE_AUDIO_FILE_PATH, entity.getTalkingTypeAudioFilePath());
		values.put(END_EVENT, entity.getEndEvent().name());
		values.put(END_EVENT_AUDIO_FILE_PATH, entity.getEndEventAudioFilePath());
		values.put(ELAPSED_SNOOZED_MILLIS, entity.getElapsedSnoozedMillis());
		values.put(COLOR_INDEX, entity.getColorIndex());
		values.put(TALKING_START_MILLIS, entity.getTalkingStartMillis());
		values.put(ALARM_URI, entity.getAlarmUri());
		values.put(PRE_TALKING_TYPE, entity.getPreTalkingType().name());
		values.put(PRE_TALKING_TYPE_FILE_URI, entity.getPreTalkingTypeFileUri());
		values.put(PRE_TALKING_TYPE_CUSTOM_URI, entity.getPreTalkingTypeCustomUri());
		values.put(TALKING_TYPE_TTS, entity.getTalkingTypeTTS());
		values.put(ADDITIONAL_TALKING_TYPE, entity.getAdditionalTalkingType().name());
		values.put(ADDITIONAL_TALKING_TYPE_BEFORE_MAIN, entity.getAdditionalTalkingTypeBeforeMain());
		values.put(ADDITIONAL_TALKING_TTS, entity.getAdditionalTalkingTypeTTS());
		values.put(IS_VIBRATION, entity.getIsVibration());
		values.put(CUSTOM_VOLUME, entity.getCustomVolume());
		values.put(VIBRATION_MORSE_CODE, entity.getIsVibrationMorseCode());
		values.put(VIBRATION_REPEAT_NR_OF_HOURS, entity.getVibrationRepeatNrOfHours());
		values.put(VIBRATION_REPEAT_NR_OF_MINUTES, entity.getVibrationRepeatNrOfMinutes());
		values.put(VIBRATION_REPEAT_COUNT, entity.getVibrationRepeatCount());
		values.put(VIBRATION_REPEAT_DURATION_MILISECONDS, entity.getVibrationRepeatDurationMiliseconds());
	}

	@Override
	protected void fromDatabase(SimpleDbHelper dbHelper, Cursor c, TalkingPeriod entity) {
		super.fromDatabase(dbHelper, c, entity);
		
		// columns in SELECT_ALL_FIELDS order; unknown enum values keep the entity's defaults
		int i = 1;
		// Index 0 holds LOCAL_ID, so reading starts at PARENT with index 1.
		entity.setParentId(c.getLong(i++));
		entity.setStartSeconds(c.getInt(i++));
		entity.setOffsetSeconds(c.getInt(i++));
		entity.setOffsetFromStart(CursorUtils.getBoolean(c, i++));
		entity.setDurationSeconds(c.getInt(i++));
		entity.setFrequency(c.getInt(i++));
		entity.setEnabledInBackground(CursorUtils.getBoolean(c, i++));
		try {
			// Enum.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException for a NULL column; both are caught, and the index is advanced
			// outside the try so later columns still line up.
			entity.setTalkingType(TalkingPeriod.TalkingType.valueOf(c.getString(i)));
		} catch (Exception e) { };
		i++;
		entity.setTalkingTypeAudioFilePath(c.getString(i++));
		try {
			entity.setEndEvent(TalkingPeriod.EndEvent.valueOf(c.getString(i)));
		} catch (Exception e) {};
		i++;
		entity.setEndEventAudioFilePath(c.getString(i++));
		// A NULL column reads as 0 here, so a row left NULL by resetSnoozedSecondsForAllItems
		// comes back as 0, not -1.
		entity.setElapsedSnoozedMillis(c.getLong(i++));
		entity.setColorIndex(c.getInt(i++));
		entity.setTalkingStartMillis(c.getLong(i++));
		entity.setAlarmUri(c.getString(i++));
		try {
			entity.setPreTalkingType(TalkingPeriod.PreTalkingType.valueOf(c.getString(i)));
		} catch (Exception e) { }
		i++;
		entity.setPreTalkingTypeFileUri(c.getString(i++));
		entity.setPreTalkingTypeCustomUri(c.getString(i++));
		entity.setTalkingTypeTTS(CursorUtils.getBoolean(c, i++));
		try {
			entity.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.valueOf(c.getString(i)));
		} catch (Exception e) { }
		i++;
		entity.setAdditionalTalkingTypeBeforeMain(CursorUtils.getBoolean(c, i++));
		entity.setAdditionalTalkingTypeTTS(c.getString(i++));
		entity.setIsVibration(CursorUtils.getBoolean(c, i++));
		// Rows migrated by upgrade 25 read back -1 here instead of 0.
		entity.setCustomVolume(c.getInt(i++));
		entity.setIsVibrationMorseCode(CursorUtils.getBoolean(c, i++));
		entity.setVibrationRepeatNrOfHours(CursorUtils.getBoolean(c, i++));
		entity.setVibrationRepeatNrOfMinutes(CursorUtils.getBoolean(c, i++));
		entity.setVibrationRepeatCount(c.getInt(i++));
		entity.setVibrationRepeatDurationMiliseconds(c.getInt(i++));
	}	
	
	/**
	 * A null list inserts nothing. Each period gets the parent's id first, and afterwards receives
	 * the row id that insert returns, which is -1 when the insert fails.
	 */
	public void insertByParent(SimpleDbHelper dbHelper, TalkingItem parent, ArrayList<TalkingPeriod> many) {
		if(many != null){
			final int manyCount = many.size();
			
			// One ContentValues is reused for the whole loop; clear() empties it so no value from
			// the previous period is carried into the next row.
			ContentValues values = new ContentValues();
			
			for(int i = 0; i < manyCount; ++i) {
				TalkingPeriod period = many.get(i);
				period.setParentId(parent.getId());
				
				values.clear();
				values.putAll(getContentValues(period));
				// Put explicitly because toDatabase above does not write PARENT.
				values.put(PARENT, period.getParentId());
				
				// Each row is a separate insert, so a failure part way through leaves the earlier
				// rows stored.
				long id = dbHelper.getDb().insert(getTableName(), null, values);
				
				period.setId(id);
			}
		}
	}
	
	public int deleteByParent(SimpleDbHelper dbHelper, TalkingItem parent) {
		// Returns the number of rows deleted; the parent id is joined into the WHERE clause as a
		// plain number.
		return dbHelper.getDb().delete(getTableName(), PARENT + " = " + parent.getId(), null);
	}
	
	public final ArrayList<TalkingPeriod> getObjectsFromDb(SimpleDbHelper dbHelper, TalkingItem parent) {
		// Delegates to the inherited overload with a WHERE clause that keeps only this parent's
		// periods.
		return getObjectsFromDb(dbHelper, PARENT + " = " + parent.getId());
	}

	public void resetSnoozedSecondsForAllItems(SimpleDbHelper dbHelper) {
		// Sets every snoozed value to -1, skipping rows already at -1. NULL rows are also skipped
		// because NULL <> -1 is not true: rows holding 5000, -1 and NULL end as -1, -1 and NULL.
		dbHelper.getDb().execSQL("UPDATE " + getTableName() + " " +
								"SET " + ELAPSED_SNOOZED_MILLIS + "=-1 " +
								"WHERE " + ELAPSED_SNOOZED_MILLIS + "<>-1");
	}
	
	public void disableAllManualOrNotRepeatableItems(SimpleDbHelper dbHelper) {
		// Turns off background use for every period whose parent item has is_manual set or
		// days_of_week equal to 0. The subquery names the parent table and its columns literally,
		// so renaming them elsewhere breaks this statement.
		dbHelper.getDb().execSQL("UPDATE " + getTableName() + " " +
				"SET " + TalkingPeriodDao.ENABLED_IN_BACKGROUND + "=0 " + 
				"WHERE " + TABLE_NAME + "." + TalkingPeriodDao.PARENT + 
				" IN (SELECT talking_items_table._id " +
				"FROM talking_items_table " +
				"WHERE " + 
				"(talking_items_table.is_manual<>0" + " OR " + 
				"talking_items_table.days_of_week=0)" + 
				")");
	}

	public int getEnabledTalkingPeriodsCount(SimpleDbHelper dbHelper) {
		int count = 0;
		
		// COUNT(*) always yields a single row, so the "1" limit does not change the result; with 4
		// enabled rows the method returns 4, and with none it returns 0.
		Cursor c = dbHelper.getDb().query(getTableName(), 
				new String[] {"COUNT(*)"},
				TalkingPeriodDao.ENABLED_IN_BACKGROUND + " <> 0",
				null, null, null, null, "1");
		// count stays 0 if the cursor has no row; the cursor is closed before returning.
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		
		return count;
	}

	public boolean getIsTtsUsed(SimpleDbHelper dbHelper) {
		// TTS is counted as in use if the main TTS flag is non-zero or the additional talking type
		// column matches the TTS enum name.
		Cursor c = dbHelper.getDb().query(getTableName(), 
				new String[] {"COUNT(*)"},
				TalkingPeriodDao.TALKING_TYPE_TTS + " <> 0 OR " + TalkingPeriodDao.ADDITIONAL_TALKING_TYPE + " LIKE '" + TalkingPeriod.AdditionalTalkingType.TTS.name() + "'",
				null, null, null, null);
		// True when at least one period matches; with 3 matching rows COUNT(*) is 3 and the result
		// is true.
		boolean res = c.moveToFirst() && c.getInt(0) > 0;
		c.close();
		
		return res;
	}
}
