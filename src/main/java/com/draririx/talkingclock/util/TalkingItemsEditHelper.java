/*
 * Applies an enable or disable change to a talking item. The in-memory item is updated on the
 * calling thread, then an AsyncTask saves it in a database transaction, reschedules its alarm,
 * updates the notification and asks the list to refresh. The context, DbHelper, dao and list
 * handle given to the constructor are shared by every task the helper starts. Two optional
 * callbacks report back: one runs on the background thread after the transaction ends, the other
 * runs on the main thread with the save result.
 */
package com.draririx.talkingclock.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;

import java.util.HashMap;
import java.util.Map;

public class TalkingItemsEditHelper {

    private Context context;
    private DbHelper dbHelper;
    private TalkingItemDao talkingItemDao;
    private RefreshableListIfc refreshableListIfc;

    public TalkingItemsEditHelper(Context context, DbHelper dbHelper, TalkingItemDao talkingItemDao, RefreshableListIfc refreshableListIfc) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.talkingItemDao = talkingItemDao;
        this.refreshableListIfc = refreshableListIfc;
    }

    /**
     * Returns true only for manual items, whose clock is started or stopped here. The save
     * finishes later, so its outcome comes only through onOperationCompleteListener. Setting the
     * snooze time and each period's start to -1 clears earlier timing before the item is saved.
     */
    public boolean changeTalkingItemBackgroundState(final TalkingItem item, boolean isEnableInBg, AdditionalBackgroundOperationListener additionalBackgroundOperationListener, OnOperationCompleteListener onOperationCompleteListener) {
        boolean ret = false;

        //analytics report
        if (item.isEnabledInBackground() != isEnableInBg) {

            // The analytics event is logged only when the requested state differs from the item's
            // current one.
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("IS_ENABLED", String.valueOf(isEnableInBg));
            GoogleAnalyticsUtils.logEvent(context, "TALKING_ITEM_ENABLE_CHANGED", eventParams);
        }

        item.setEnabledInBackground(isEnableInBg);
        item.setElapsedSnoozedMillis(-1);

        for (TalkingPeriod talkingPeriod : item.getTalkingPeriods()) {
            talkingPeriod.setTalkingStartMillis(-1);
        }

        //for manual talkings we should start counting elapsed time
        if (item.isManual()) {
            if (isEnableInBg) {
                // A manual clock starts counting from the current number of seconds since the
                // start of the day.
                item.startManualClockAt(ClockUtils.getRawSecondsFromDayStart().getTotalSeconds());
            } else {
                item.stopManualClock();
            }
            ret = true;
        }

        // The task is given the same item object that was just changed above, so those changes are
        // what it saves.
        new OnCheckedChangedTask(additionalBackgroundOperationListener, onOperationCompleteListener).execute(item);

        return ret;
    }


    /**
     * Runs the save and its follow-up steps off the main thread; its result is the dao's
     * insert-or-update result.
     */
    private class OnCheckedChangedTask extends AsyncTask<TalkingItem, Void, Boolean> {
        private AdditionalBackgroundOperationListener additionalBackgroundOperationListener;
        private OnOperationCompleteListener onOperationCompleteListener;

        public OnCheckedChangedTask(AdditionalBackgroundOperationListener additionalBackgroundOperationListener, OnOperationCompleteListener onOperationCompleteListener) {
            this.additionalBackgroundOperationListener = additionalBackgroundOperationListener;
            this.onOperationCompleteListener = onOperationCompleteListener;
        }

        @Override
        protected Boolean doInBackground(TalkingItem... params) {
            boolean ret = false;
            SQLiteDatabase db = dbHelper.getDb();
            // The transaction wraps the label lookup, the save and the alarm reset, so a failure
            // before setTransactionSuccessful rolls back the database work.
            db.beginTransaction();
            try {
                //schedule the new clocks, save status, ...
                TalkingItem item = params[0];

                //if the title is null, set the default one
                if (TextUtils.isEmpty(item.getLabel())) {
                    // The default label uses the item's id, or for an unsaved item (id 0 or less)
                    // the next insert id reported by the dao.
                    long itemId = item.getId() > 0 ? item.getId() : talkingItemDao.getNextIdForInsert(dbHelper);
                    item.setLabel(context.getString(R.string.talking_items_list_fragment_label_default, itemId));
                }

                // Read once and used both to decide whether to clear or stop talking and for the
                // notification call.
                boolean isMasterSwitchEnabled = PrefsUtils.isMasterSwitchEnabled(context);

                //force to plan the new clocks
                if (isMasterSwitchEnabled && item.isEnabledInBackground()) {
                    //Reset the time talked
                    MyTalkingReceiver.clearLastClockTalkMinutes();
                } else {
                    // When the master switch is off or the item is disabled, any audio still
                    // playing for this item is stopped.
                    AudioHelper.stopTalkingItem(item);
                }

                ret = talkingItemDao.insertOrUpdateById(dbHelper, item);

                //Schedule the next intent.
                MyAlarmManager.resetAlarmManagerForItem(context, item, true);

                // Marked successful before the backup, notification and broadcast steps. If one of
                // them throws, the transaction still commits and ret keeps the dao's result.
                db.setTransactionSuccessful();

                //Notify the backup manager
                new BackupManager(context).dataChanged();

                //start the notification ongoing
                NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(context, isMasterSwitchEnabled);

                // Sends the same dismiss action that disabling the master switch sends, after
                // every save.
                context.sendBroadcast(new Intent("com.draririx.talkingclock.alarm.ALARM_DISMISS"));

                //Refresh list
                TalkingItemsListFragment.sendBroadcastForRefreshWithAvoid(context, item.isManual(), refreshableListIfc);
            } catch (Exception e) {
                //failure is ignored; the result stays false
            } finally {
                // endTransaction gets its own catch so a failure there cannot escape
                // doInBackground.
                try {
                    db.endTransaction();
                } catch (Throwable e) {
                }
            }

            // Runs even when the save failed, on the background thread and after the transaction
            // has ended.
            if (additionalBackgroundOperationListener != null)
                additionalBackgroundOperationListener.doAdditionalBackgroundOperation();

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the completion listener can touch UI.
            if (onOperationCompleteListener != null)
                onOperationCompleteListener.onOperationCompleteListener(result);
        }

    }

    /**
     * Hook for extra work that must run on the task's background thread after the item is saved.
     */
    public interface AdditionalBackgroundOperationListener {
        public void doAdditionalBackgroundOperation();
    }

    /**
     * Receives the result of the background save on the main thread.
     */
    public interface OnOperationCompleteListener {
        public void onOperationCompleteListener(boolean isSuccessful);
    }

}
