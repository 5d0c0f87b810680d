/*
 * Maps TalkingItem objects to rows of talking_items_table and back, and hands each item's periods
 * to a TalkingPeriodDao whose table is created, upgraded and dropped together with its own.
 * Reading fills an item's fields by column position, then loads its periods unless period handling
 * was switched off in the constructor. After a write, all stored periods of the item are replaced;
 * before a delete, they are removed. Extra queries find the quick clock item, list the other items
 * by manual flag, predict the next autoincrement id and count items with periods enabled in
 * background.
 */
package com.draririx.talkingclock.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.db.dao.EntityDao;
import com.draririx.libs.util.ClockUtils;
import com.draririx.libs.util.CursorUtils;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;

import java.util.ArrayList;

public class TalkingItemDao extends EntityDao<TalkingItem> {
	public static final String TABLE_NAME = "talking_items_table";

	public static final String IS_MANUAL = "is_manual";
	public static final String DAYS_OF_WEEK = "days_of_week";
	public static final String LABEL = "label";
	public static final String COLOR_INDEX = "color_index";
	public static final String IS_QUICK_CLOCK = "is_quick_clock";

	/**
	 * Matches every item except the quick clock entry.
	 */
	public static final String SELECTION_IS_NOT_QUICK_CLOCK = IS_QUICK_CLOCK + "=0";
	
	/**
	 * This order fixes the cursor indexes 1 to 5 read in fromDatabase, so reordering breaks
	 * reading.
	 */
	private static final String[] SELECT_ALL_FIELDS = {
		TABLE_NAME + "." + "_id",	
		TABLE_NAME + "." + IS_MANUAL, 
		TABLE_NAME + "." + LABEL,
		TABLE_NAME + "." + DAYS_OF_WEEK,
		TABLE_NAME + "." + COLOR_INDEX,
		TABLE_NAME + "." + IS_QUICK_CLOCK
	};

	/**
	 * When true, periods are neither loaded, rewritten nor deleted along with their item.
	 */
	private final boolean doNotUseTalkingPeriods;
	private TalkingPeriodDao talkingPeriodDao;

	public TalkingItemDao() {
		this(false);
	}
	
	public TalkingItemDao(boolean doNotUseTalkingPeriods) {
		this.doNotUseTalkingPeriods = doNotUseTalkingPeriods;
		talkingPeriodDao = new TalkingPeriodDao();
	}

	@Override
	public String getCreateTableQuery() {
		return "CREATE TABLE " + getTableName() + "(" 
				+ "_id" + " integer primary key autoincrement, "
				+ IS_MANUAL + " bool, "
				+ LABEL + " text, "
				+ DAYS_OF_WEEK + " integer, "
				+ COLOR_INDEX + " integer, "
				+ IS_QUICK_CLOCK + " bool "
				+ ")";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getSelectAllFields() {
		return SELECT_ALL_FIELDS;
	}

	@Override
	public TalkingItem createItem() {
		return new TalkingItem();
	}
	
	@Override
	public void createTable(SQLiteDatabase db) {
		// The period table is handled before the item table here, in onUpgrade and in
		// dropTableIfExists.
		talkingPeriodDao.createTable(db);
		
		super.createTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		talkingPeriodDao.onUpgrade(db, oldVersion, newVersion);
		
		super.onUpgrade(db, oldVersion, newVersion);
	}
	
	@Override
	public void dropTableIfExists(SQLiteDatabase db) {
		talkingPeriodDao.dropTableIfExists(db);
		
		super.dropTableIfExists(db);
	}
	
	@Override
	protected void toDatabase(ContentValues values, TalkingItem obj) {
		super.toDatabase(values, obj);
		
		values.put(IS_MANUAL, obj.isManual());
		values.put(LABEL, obj.getLabel());
		// Days are kept as one integer code, and fromDatabase rebuilds a DaysOfWeek from it.
		values.put(DAYS_OF_WEEK, obj.getDaysOfWeek().getCoded());
		values.put(COLOR_INDEX, obj.getColorIndex());
		values.put(IS_QUICK_CLOCK, obj.isQuickClock());
	}

	@Override
	protected void fromDatabase(SimpleDbHelper dbHelper, Cursor cursor, TalkingItem obj) {
		super.fromDatabase(dbHelper, cursor, obj);

		obj.setManual(CursorUtils.getBoolean(cursor, 1));
		obj.setLabel(cursor.getString(2));
		obj.setDaysOfWeek(new DaysOfWeek(cursor.getInt(3)));
		obj.setColorIndex(cursor.getInt(4));
		obj.setQuickClock(CursorUtils.getBoolean(cursor, 5));

		// The remaining step reads the period table, which is skipped in this mode.
		if (doNotUseTalkingPeriods) return;
		
		obj.setNewTalkingPeriods(talkingPeriodDao.getObjectsFromDb(dbHelper,
				obj));
	}

	@Override
	protected void doAfterAnyInsertOrUpdate(SimpleDbHelper dbHelper, TalkingItem obj) {
		// Periods are replaced wholesale: the old rows go first, then the item's current list is
		// inserted, so periods removed in memory also vanish from the database.
		if (!doNotUseTalkingPeriods) {
			talkingPeriodDao.deleteByParent(dbHelper, obj);
			talkingPeriodDao.insertByParent(dbHelper, obj, obj.getTalkingPeriods());
		}
		
		super.doAfterAnyInsertOrUpdate(dbHelper, obj);
	}
	
	@Override
	protected void doBeforeAnyDelete(SimpleDbHelper dbHelper, TalkingItem obj) {
		// Removing period rows first leaves no periods pointing at a deleted item.
		if (!doNotUseTalkingPeriods) {
			talkingPeriodDao.deleteByParent(dbHelper, obj);
		}
		
		super.doBeforeAnyDelete(dbHelper, obj);
	}
	
	public final TalkingItem getQuickClockItem(DbHelper dbHelper) {
		// Any nonzero flag counts; the caller below treats a null result as no quick clock item
		// stored.
		return getObjectFromDb(dbHelper, IS_QUICK_CLOCK + "<>0");
	}
	
	public final TalkingItem getQuickClockItemOrCreateNew(DbHelper dbHelper, Context context) {
		TalkingItem item = getQuickClockItem(dbHelper);
		// The new item is only built here, not written to the database.
		if (item == null) {
			item = new TalkingItem();
			item.setQuickClock(true);
			// bit mask with all seven days set
			item.getDaysOfWeek().set(127);
			item.setManual(false);
		}
		// The label is reset to the localized string on every call, for stored items too.
		item.setLabel(context.getString(R.string.main_menu_quick_clock));
		// With no periods, one default period spanning 0 to 86400 seconds (ClockUtils.SECONDS_IN_DAY) is added,
		// speaking the clock with no extras.
		if (item.getTalkingPeriods().size() == 0) {
			TalkingPeriod period = new TalkingPeriod(0,
					ClockUtils.SECONDS_IN_DAY);
			period.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.NOTHING);
			period.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);
			period.setTalkingType(TalkingPeriod.TalkingType.CLOCK);
			period.setEndEvent(TalkingPeriod.EndEvent.NOTHING);
			item.getTalkingPeriods().add(period);
		}
		
		return item;
	}

	public final ArrayList<TalkingItem> getObjectsFromDbByIsManual(DbHelper dbHelper, boolean isManual) {
		// Example: isManual true gives is_quick_clock=0 AND is_manual<>0, sorted by label with
		// localized collation.
		String selection = SELECTION_IS_NOT_QUICK_CLOCK + 
				" AND " + IS_MANUAL + (isManual ? "<>" : "=") + "0";
		String sortOrder = LABEL + " COLLATE LOCALIZED ASC";
		
		return getObjectsFromDb(dbHelper, selection, sortOrder);
	}
	
	public final long getNextIdForInsert(DbHelper dbHelper) {
		long lastId = 0;
		// sqlite_sequence holds the highest autoincrement id used for this table; the limit of 1
		// means the loop reads at most one row.
		Cursor cursor = dbHelper.getDb().query("sqlite_sequence", new String[] {"seq"}, "name='"+ getTableName() +"'", null, null, null, null, "1");
		if(cursor.moveToFirst())
		{
			do
			{
				lastId = cursor.getInt(0);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		// With no row yet lastId stays 0 and 1 is returned; a stored seq of 7 gives 8.
		return lastId + 1;
	}

	public static int getEnabledTalkingItemsCount(DbHelper dbHelper) {
		int count = 0;
		// Grouping by item id makes the result's row count, not any COUNT(*) value, the answer: an
		// item with three enabled periods and one with none give one row, so 1.
		String sql = "SELECT COUNT(*) FROM " + TABLE_NAME
				+ " JOIN " + "talking_item_periods_table" + " ON " + TABLE_NAME + "." + "_id" + "=" + "talking_item_periods_table" + "." + "parent"
				+ " WHERE " + SELECTION_IS_NOT_QUICK_CLOCK
				+ " AND " + "talking_item_periods_table" + "." + "enabled_in_background" + " <> 0"
				+ " GROUP BY " + TABLE_NAME + "." + "_id";
		Cursor cursor = dbHelper.getDb().rawQuery(sql, null);
		// one row per talking item with at least one enabled period
		if (cursor.moveToFirst()) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}
}
