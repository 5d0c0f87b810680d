/*
 * Maps MoboAlert objects to one SQLite table and picks the next alert to show. toDatabase writes
 * each field to its column. fromDatabase reads columns back by position, so it relies on the order
 * in SELECT_ALL_FIELDS. getMoboAlertToShow builds a WHERE clause from three inputs: the current
 * time, the launch and install-time settings, and the packages installed on the device. It then
 * returns the matching row with the highest priority, or null if no row matches.
 */
package com.draririx.libs.moboalerts;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.db.dao.EntityDao;
import com.draririx.libs.util.CursorUtils;

import java.util.List;

class MoboAlertDao extends EntityDao<MoboAlert>
{
    /**
     * The table name and column names are also written out by hand in SELECT_ALL_FIELDS. Renaming
     * one here means changing that array too.
     */
    public static final String TABLE_NAME = "mobio_alert_table";
    // =======================================================
    // columns of the alert table
    public static final String TITLE = "title";
    public static final String MSG = "msg";

    public static final String TYPE = "type";
    public static final String BUTTON_NEGATIVE_TEXT = "button_negative_text";
    public static final String BUTTON_NEUTRAL_TEXT = "button_neutral_text";
    public static final String BUTTON_POSITIVE_TEXT = "button_positive_text";
    public static final String BUTTON_POSITIVE_EXTRA = "button_positive_extra";
    
    public static final String SHARE_TITLE = "share_title";
    public static final String IMAGE_URL = "image_url";
    public static final String CROSS_PROMO_APP_PACKAGE = "cross_promo_app_package";

    public static final String FORCE_REPEAT_COUNT = "force_repeat_count";
    public static final String REPEAT_PRIORITY = "repeat_priority";
    public static final String REPEAT_PERIOD_TYPE = "repeat_period_type";
    public static final String REPEAT_PERIOD = "repeat_period";

    public static final String FIRST_SHOW_DELAY_TIME = "first_show_delay_time";
    public static final String FIRST_SHOW_DELAY_LAUNCHES = "first_show_delay_launches";
    public static final String LAST_SHOW_TIME = "last_show_time";
    public static final String LAST_SHOW_LAUNCHES = "last_show_launches";
    public static final String SHOWN_COUNT = "shown_count";
    public static final String IS_DONE = "is_done";

    public MoboAlertDao()
    {
    }

    // =======================================================
    // SQL commands
    @Override
    public String getCreateTableQuery()
    {
        // The column order here matches SELECT_ALL_FIELDS, and _id is first. is_done is declared
        // bool, and the show filter compares it with 1.
        StringBuilder query =
            new StringBuilder()
                .append("CREATE TABLE ")
                .append(getTableName())
                .append("(")
                .append(BaseColumns._ID)   .append(" integer primary key autoincrement, ")
                .append(TITLE)             .append(" text, ")
                .append(MSG)               .append(" text, ")
                .append(TYPE)              .append(" text, ")
                .append(BUTTON_NEGATIVE_TEXT).append(" text, ")
                .append(BUTTON_NEUTRAL_TEXT).append(" text, ")
                .append(BUTTON_POSITIVE_TEXT).append(" text, ")
                .append(BUTTON_POSITIVE_EXTRA).append(" text, ")
                .append(SHARE_TITLE)       .append(" text, ")
                .append(IMAGE_URL)         .append(" text, ")
                .append(CROSS_PROMO_APP_PACKAGE).append(" text, ")

                .append(FORCE_REPEAT_COUNT).append(" integer, ")
                .append(REPEAT_PRIORITY)   .append(" integer, ")
                .append(REPEAT_PERIOD_TYPE).append(" text, ")
                .append(REPEAT_PERIOD)     .append(" integer, ")

                .append(FIRST_SHOW_DELAY_TIME).append(" integer, ")
                .append(FIRST_SHOW_DELAY_LAUNCHES).append(" integer, ")
                .append(LAST_SHOW_TIME)             .append(" integer, ")
                .append(LAST_SHOW_LAUNCHES)         .append(" integer, ")
                .append(SHOWN_COUNT)                .append(" integer, ")
                .append(IS_DONE)                    .append(" bool )");

        return query.toString();
    }

	
    @Override public String getTableName() { return TABLE_NAME; }

    // =======================================================
    // region Implementation of EntityDao
    @Override
    public MoboAlert createItem()
    {
        // A new MoboAlert starts with id -1, as Entity sets it, until the row id is assigned.
        return new MoboAlert();
	}

	@Override
	protected void toDatabase(ContentValues values, MoboAlert item)
	{
		super.toDatabase(values, item);
		// Every MoboAlert field is stored under its own column. Overload resolution picks the put
		// that matches each field's type, so ints, longs and the boolean keep their types.
		values.put(TITLE, item.title);
        values.put(MSG, item.msg);
        values.put(TYPE, item.type);
        values.put(BUTTON_NEGATIVE_TEXT, item.buttonNegativeText);
        values.put(BUTTON_NEUTRAL_TEXT, item.buttonNeutralText);
        values.put(BUTTON_POSITIVE_TEXT, item.buttonPositiveText);
        values.put(BUTTON_POSITIVE_EXTRA, item.buttonPositiveExtra);
        values.put(SHARE_TITLE, item.shareTitle);
        values.put(IMAGE_URL, item.imageUrl);
        values.put(CROSS_PROMO_APP_PACKAGE, item.crossPromoAppPackage);
        values.put(FORCE_REPEAT_COUNT, item.forceRepeatCount);
        values.put(REPEAT_PRIORITY, item.repeatPriority);
        values.put(REPEAT_PERIOD_TYPE, item.repeatPeriodType);
        values.put(REPEAT_PERIOD, item.repeatPeriod);
        values.put(FIRST_SHOW_DELAY_TIME, item.firstShowDelayTime);
        values.put(FIRST_SHOW_DELAY_LAUNCHES, item.firstShowDelayLaunches);
        values.put(LAST_SHOW_TIME, item.lastShowTime);
        values.put(LAST_SHOW_LAUNCHES, item.lastShowLaunches);
        values.put(SHOWN_COUNT, item.shownCount);
        // ContentValues stores a boolean as 1 or 0 in SQLite. The show filter tests this with
        // is_done<>1, and fromDatabase reads it back with CursorUtils.getBoolean.
        values.put(IS_DONE, item.isDone);
	}

	@Override
	protected void fromDatabase(SimpleDbHelper dbHelper, Cursor cursor, MoboAlert item)
	{
		super.fromDatabase(dbHelper, cursor, item);
        // Positions start at 1 because position 0 is _id, which this method does not read. When
        // adding a column, change four places together: the CREATE query, toDatabase,
        // SELECT_ALL_FIELDS and these positions.
        item.title = cursor.getString(1);
        item.msg = cursor.getString(2);
        item.type = cursor.getString(3);
        item.buttonNegativeText = cursor.getString(4);
        item.buttonNeutralText = cursor.getString(5);
        item.buttonPositiveText = cursor.getString(6);
        item.buttonPositiveExtra = cursor.getString(7);
        item.shareTitle = cursor.getString(8);
        item.imageUrl = cursor.getString(9);
        item.crossPromoAppPackage = cursor.getString(10);
        item.forceRepeatCount = cursor.getInt(11);
        item.repeatPriority = cursor.getInt(12);
        item.repeatPeriodType = cursor.getString(13);
        item.repeatPeriod = cursor.getLong(14);
        item.firstShowDelayTime = cursor.getLong(15);
        item.firstShowDelayLaunches = cursor.getInt(16);
        item.lastShowTime = cursor.getLong(17);
        item.lastShowLaunches = cursor.getInt(18);
        item.shownCount = cursor.getInt(19);
        // Position 20 is the last column, is_done.
        item.isDone = CursorUtils.getBoolean(cursor, 20);
	}

	// =======================================================
	private static final String[] SELECT_ALL_FIELDS = new String[]
	{
      "mobio_alert_table._id",
      "mobio_alert_table.title", "mobio_alert_table.msg", "mobio_alert_table.type",
      "mobio_alert_table.button_negative_text", "mobio_alert_table.button_neutral_text",
      "mobio_alert_table.button_positive_text", "mobio_alert_table.button_positive_extra",
      "mobio_alert_table.share_title", "mobio_alert_table.image_url", "mobio_alert_table.cross_promo_app_package",
      "mobio_alert_table.force_repeat_count", "mobio_alert_table.repeat_priority",
      "mobio_alert_table.repeat_period_type", "mobio_alert_table.repeat_period",
      "mobio_alert_table.first_show_delay_time", "mobio_alert_table.first_show_delay_launches",
      "mobio_alert_table.last_show_time",
      "mobio_alert_table.last_show_launches", "mobio_alert_table.shown_count", "mobio_alert_table.is_done"
	};

	/**
	 * Returns the shared static array itself, not a new one.
	 */
	@Override
	public String[] getSelectAllFields() { return SELECT_ALL_FIELDS; }

	// endregion
	// =======================================================
    public MoboAlert getMoboAlertToShow(Context context, MoboAlertsDbHelper dbHelper)
    {
        // Reads the time once, so both the install-delay check and the repeat-period check use the
        // same instant.
        final long now = System.currentTimeMillis();
        final int currentLaunchesCount = MoboAlertsSettingsUtils.getLaunchesCount(context);
        final long installedTime = MoboAlertsSettingsUtils.getInstalledTime(context);
        // The WHERE clause below has four parts joined by AND, and the values are inlined as
        // literals. First, both first-show delays must be reached. Second, the repeat period must
        // have passed, measured in millis or launches depending on repeat_period_type. For
        // example, with type launches, last 5 and period 3, the row matches from launch 8 on. A
        // row whose type is neither value never matches. Third, a cross-promo row matches only if
        // its package is not installed. Fourth, the row must not be done, or it must have been
        // shown fewer times than force_repeat_count.
        final long diffTimeInstalled = now - installedTime;

        // @formatter:off
        String finalWhereClause =
            "(" + FIRST_SHOW_DELAY_LAUNCHES + " <= " + currentLaunchesCount + " AND " +
                FIRST_SHOW_DELAY_TIME + " <= " + diffTimeInstalled + ")" +
            " AND (" +
                "(" + REPEAT_PERIOD_TYPE + " like '" + MoboAlert.REPEAT_PERIOD_TYPE_TIME + "' AND " +
                    LAST_SHOW_TIME + " + " + REPEAT_PERIOD + " <= " + now + ")" +
                " OR (" + REPEAT_PERIOD_TYPE + " like '" + MoboAlert.REPEAT_PERIOD_TYPE_LAUNCHES + "' AND " +
                    LAST_SHOW_LAUNCHES + " + " + REPEAT_PERIOD + " <= " + currentLaunchesCount + ")" +
            ")" +
            // check for cross promo type
            " AND (" +
                TYPE + " NOT LIKE '" + MoboAlert.TYPE_CROSS_PROMO + "'" +
                " OR " + CROSS_PROMO_APP_PACKAGE + " NOT IN " + getInstalledPackagesString(context) +
            ")" +
            // check for forcing
            " AND (" +
                IS_DONE + "<>1" +
                " OR " + SHOWN_COUNT + "<" +  FORCE_REPEAT_COUNT +
            ") ";
        // @formatter:on

        final String query = SQLiteQueryBuilder.buildQueryString(false, TABLE_NAME, SELECT_ALL_FIELDS,
            finalWhereClause, null, null, REPEAT_PRIORITY + " DESC", null);

        // Rows are ordered by repeat_priority, highest first, and only the first row is read. Rows
        // with equal priority come back in no fixed order.
        MoboAlert item = null;
        Cursor cursor = dbHelper.getDb().rawQuery(query, null);
        // When the cursor is empty, item stays null, and that null is the signal that no alert is
        // due.
        if (cursor.moveToFirst())
        {
            item = createItem();
            fromDatabase(dbHelper, cursor, item);
        }
        cursor.close();

        return item;
	}

    // =======================================================
	private String getInstalledPackagesString(Context context)
	{
		// Builds the list for the SQL NOT IN test, such as ('a.b', 'c.d'), from the installed
		// application package names.
		String res = "";
		try
		{
            List<ApplicationInfo> packages = context
                .getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);

            // A null list returns an empty string, with no parentheses.
            if (packages == null)
            {
                return "";
            } else
            {
            	for (ApplicationInfo packageInfo : packages)
                {
                    // Null entries are skipped.
                    if (packageInfo != null)
                    {
                        // A separator is added only before the second and later names.
                        if (res.length() > 0) res += ", ";
                        res += "'" + packageInfo.packageName + "'";
                    }
                }
            }
		} catch (Exception e) {}
		// Any exception is swallowed. The names collected before the failure are still returned,
		// wrapped in parentheses.
		return "("+ res +")";
	}
}
