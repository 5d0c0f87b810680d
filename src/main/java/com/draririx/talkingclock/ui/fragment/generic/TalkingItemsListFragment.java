/*
 * Base list fragment that shows either manual or automatic talking items, as chosen by the
 * subclass through isManual(), and keeps the list in step with the database. On attach it builds
 * the DAO and adapter and an intent filter for its refresh actions. On start it reloads the list
 * and registers a local broadcast receiver that calls refreshList(); on stop it unregisters it.
 * The static helpers delete an item together with its period files, alarm and notification state,
 * and send refresh broadcasts that any list listening for the matching action will receive,
 * optionally tagged with the sending list's identity hash.
 */
package com.draririx.talkingclock.ui.fragment.generic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import com.draririx.libs.ui.fragment.abs.ActionModeListFragment;
import com.draririx.libs.util.SpannableUtils;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyRefreshListBroadcastReceiver;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.adapter.TalkingItemsAdapter;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class TalkingItemsListFragment extends ActionModeListFragment<TalkingItem> implements RefreshableListIfc {

    /**
     * Refresh action heard only by lists showing manual items.
     */
    public static final String INTENT_ACTION_REFRESH_MANUAL = "com.draririx.talkingclock.refresh_manual";

    /**
     * Refresh action heard only by lists showing automatic items.
     */
    public static final String INTENT_ACTION_REFRESH_AUTO = "com.draririx.talkingclock.refresh_auto";

    /**
     * Refresh action every list registers for, whatever its manual flag.
     */
    public static final String INTENT_ACTION_REFRESH_ALL = "com.draririx.talkingclock.refresh_all";

    /**
     * Extra key holding System.identityHashCode of the list that sent the refresh, set only by
     * sendBroadcastForRefreshWithAvoid.
     */
    public static final String INTENT_SENDER_ID = "com.draririx.talkingclock.sender_id";

    private DbHelper dbHelper;

    private TalkingItemDao talkingItemDao;

    private TalkingItemsAdapter adapter;

    private IntentFilter intentFilter;

    private BroadcastReceiver receiver;

    /**
     * Builds the per-attach collaborators; isManual() must already give its final value here,
     * since the filter is fixed now, e.g. a manual subclass listens for refresh_all and
     * refresh_manual only.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dbHelper = DbHelper.getDbHelper(activity);
        talkingItemDao = new TalkingItemDao();
        adapter = new TalkingItemsAdapter(this, activity, dbHelper, talkingItemDao);

        intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_REFRESH_ALL);
        intentFilter.addAction(getIntentActionForTalkingItem(isManual()));

        receiver = new MyRefreshListBroadcastReceiver(this);
    }

    /**
     * Drops the database helper and adapter; refreshList() checks isAdded() before touching them,
     * so a late broadcast does not dereference the nulls.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dbHelper = null;
        adapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subclass's empty-list string is paired with a 1.4x size span and the trailing plus
        // string with a bold span.
        final CharSequence emptyText = SpannableUtils.formatWithSpans(getString(R.string.talking_items_list_empty),
                getString(getEmptyListTextResId()), new RelativeSizeSpan(1.4f),
                getString(R.string.talking_items_list_empty_plus), new StyleSpan(Typeface.BOLD));
        setEmptyText(emptyText);
        setListAdapter(adapter);

        enableActionModeOrContextMenu();
    }

    protected abstract int getEmptyListTextResId();

    /**
     * Reloads first because broadcasts sent while stopped were not received, then listens for
     * further changes until onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshList();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any failure while unregistering is ignored.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, TalkingItem item) {
        showAddTalkingItemActivity(getSherlockActivity(), item);
    }

    protected abstract boolean isManual();

    /**
     * Closes any open action mode or context menu before swapping the items, then reloads only
     * while attached to an activity.
     */
    @Override
    public void refreshList() {
        cancelActionModeOrContextMenu();
        if (isAdded()) {
            adapter.setItems(talkingItemDao.getObjectsFromDbByIsManual(dbHelper, isManual()));
        }
    }

    @Override
    protected int getActionModeOrContextMenuResId() {
        return R.menu.clocks_list_fragment_menu;
    }

    /**
     * Edit is offered only when exactly one row is checked; with two or more it is hidden.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onActionModeItemsCheckedCountChanged(ActionMode mode, int checkedItemsCount) {
        mode.getMenu().findItem(R.id.editItem).setVisible(checkedItemsCount == 1);
        super.onActionModeItemsCheckedCountChanged(mode, checkedItemsCount);
    }

    /**
     * Delete runs for each checked item, but only the call flagged as last broadcasts a refresh,
     * so a multi-delete reloads the list once. Edit acts only on the last call. Any other menu id
     * falls back to the superclass.
     */
    @Override
    protected boolean onActionModeOrContextMenuItemClicked(int itemId, TalkingItem checkedItem,
            int checkedItemPositionInList, int checkedItemsCount, boolean isForLastItem) {
        boolean isHandled = false;
        if (itemId == R.id.deleteItem) {
            isHandled = true;
            deleteTalkingItem(getActivity(), checkedItem, talkingItemDao, dbHelper, isForLastItem, isManual());
        } else if (itemId == R.id.editItem && isForLastItem) {
            isHandled = true;
            showAddTalkingItemActivity(getSherlockActivity(), checkedItem);
        }
        if (!isHandled) {
            isHandled = super.onActionModeOrContextMenuItemClicked(itemId, checkedItem, checkedItemPositionInList,
                    checkedItemsCount, isForLastItem);
        }

        return isHandled;
    }

    /**
     * Opens the add/edit activity with the item in the "talking_item" extra, under request code 0,
     * so the result returns to fromActivity.
     */
    public static void showAddTalkingItemActivity(Activity fromActivity, TalkingItem talkingItem) {
        Intent intent = new Intent(fromActivity, MyApplication.ADD_TALKING_ITEM_ACTIVITY_CLASS);
        intent.putExtra("talking_item", talkingItem);
        fromActivity.startActivityForResult(intent, 0);
    }

    /**
     * Removes the files of each period, deletes the row, tells the backup service data changed and
     * cancels the item's alarm. It then logs the removal with five descriptive flags, broadcasts a
     * refresh when isForLastItem is set, and finally refreshes the ongoing notification using the
     * master switch state.
     */
    public static void deleteTalkingItem(Context context, TalkingItem checkedItem, TalkingItemDao talkingItemDao,
            DbHelper dbHelper, boolean isForLastItem, boolean isManual) {

        for (TalkingPeriod talkingPeriod : checkedItem.getTalkingPeriods()) {
            TalkingPeriodFilesHelper.removeTalkingPeriodFiles(context, talkingPeriod);
        }

        talkingItemDao.deleteById(dbHelper, checkedItem);
        new BackupManager(context).dataChanged();
        MyAlarmManager.cancelAlarmManagerForItem(context, checkedItem);
        Map<String, String> params = new HashMap<String, String>();
        params.put("IS_MANUAL", String.valueOf(checkedItem.isManual()));
        params.put("IS_TITLE_EMPTY", String.valueOf(TextUtils.isEmpty(checkedItem.getLabel())));
        params.put("IS_ENABLED", String.valueOf(checkedItem.isEnabledInBackground()));
        params.put("IS_REPEAT", String.valueOf(checkedItem.getDaysOfWeek().isRepeatSet()));
        params.put("PERIODS_COUNT", String.valueOf(checkedItem.getTalkingPeriods().size()));

        GoogleAnalyticsUtils.logEvent(context, "TALKING_ITEM_REMOVED", params);
        if (isForLastItem) {
            sendBroadcastForRefresh(context, isManual);

        }
        NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(context,
                PrefsUtils.isMasterSwitchEnabled(context));

    }

    /**
     * true maps to the manual action, false to the automatic one.
     */
    public static String getIntentActionForTalkingItem(boolean isManual) {
        return isManual ? INTENT_ACTION_REFRESH_MANUAL : INTENT_ACTION_REFRESH_AUTO;
    }

    /**
     * A null item maps to the action every list listens for.
     */
    public static String getIntentActionForTalkingItem(TalkingItem item) {
        return item != null ? getIntentActionForTalkingItem(item.isManual()) : INTENT_ACTION_REFRESH_ALL;
    }

    public static void sendBroadcastForRefresh(Context context, boolean isManual) {
        sendBroadcastForRefresh(context, getIntentActionForTalkingItem(isManual), null);
    }

    /**
     * Same as sendBroadcastForRefresh but stamps the sender's identity hash into the intent.
     */
    public static void sendBroadcastForRefreshWithAvoid(Context context, boolean isManual, RefreshableListIfc sender) {
        sendBroadcastForRefresh(context, getIntentActionForTalkingItem(isManual), sender);
    }

    /**
     * Refreshes both kinds of list through the refresh_all action.
     */
    public static void sendBroadcastForRefresh(Context context) {
        sendBroadcastForRefresh(context, getIntentActionForTalkingItem(null), null);
    }

    /**
     * Sends locally only; the sender extra is added just when a sender is given.
     */
    private static void sendBroadcastForRefresh(Context context, String intentAction, RefreshableListIfc sender) {
        Intent intent = new Intent(intentAction);
        if (sender != null) {
            intent.putExtra(INTENT_SENDER_ID, System.identityHashCode(sender));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
