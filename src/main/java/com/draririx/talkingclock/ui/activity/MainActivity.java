/*
 * Main screen of the talking clock: two tabs of talking items (auto and manual) in a view pager,
 * and a left sliding menu holding the active items list. It also has an action-bar master switch
 * whose state is kept in PrefsUtils. A user toggle goes through onMasterSwitchCheckChanged into
 * the static onMasterSwitchCheckChangedRemotely, which saves the state, reschedules alarms and
 * refreshes the notification, widget and lists. A local broadcast brings the switch back in sync
 * when the state changes elsewhere. The switch and the demo session label exist only after
 * onCreateOptionsMenu, so every refresh method checks them for null first.
 */
package com.draririx.talkingclock.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.AccessibilityHelper;
import com.draririx.libs.moboalerts.MoboAlertsManager;
import com.draririx.libs.util.CheatSheet;
import com.draririx.talkingclock.alarm.AlarmKlaxon;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.generic.SlidingActivityGoesForegroundActivity;
import com.draririx.talkingclock.ui.adapter.generic.TabsAdapter;
import com.draririx.talkingclock.ui.dialog.AddTalkingItemPreDialog;
import com.draririx.talkingclock.ui.dialog.TimePickerDialogFragment;
import com.draririx.talkingclock.ui.fragment.ActiveItemsListFragment;
import com.draririx.talkingclock.ui.fragment.AutoListFragment;
import com.draririx.talkingclock.ui.fragment.ManualListFragment;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;
import com.draririx.talkingclock.ui.tutorial.MainActivityTutorialHelper;
import com.draririx.talkingclock.ui.view.generic.MyViewPager;
import com.draririx.talkingclock.ui.widget.WidgetProvider;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.AudioUtils;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.DebugLog;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TtsSettingsHelper;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity allowing user to set all the periods on the main screen.
 */
public class MainActivity extends SlidingActivityGoesForegroundActivity
        implements TimePickerDialogFragment.OnFragmentTimeSetListener {

    /**
     * Id handled by onCreateDialog; showDialog builds that dialog once and reuses it on later
     * calls.
     */
    private static final int DIALOG_ADD_TALKING_ITEM_PRE = 0;

    /**
     * Passed to TimePickerDialogFragment as its id; onTimeSet does not check the id and treats
     * every picked value as the quick clock frequency.
     */
    private static final int DIALOG_QUICK_CLOCK_FREQUENCY = 1;

    /**
     * Request code for the add-item activity; on RESULT_OK, onActivityResult switches to the tab
     * of the new item.
     */
    public static final int REQ_ADD_NEW_TALKING_ITEM = 0;

    /**
     * Results that come back with this code match no case in onActivityResult, so nothing is done
     * with them.
     */
    public static final int REQ_SETTINGS = 1;

    /**
     * Set up in onCreate; its touch mode changes with the selected tab, and enableSlidingMenu
     * turns sliding on and off.
     */
    private SlidingMenu sm;

    private MainActivityTutorialHelper mainActivityTutorialHelper;

    /**
     * Null until onCreateOptionsMenu finds it inside the switch menu item's action view.
     */
    private CompoundButton masterSwitchView;

    /**
     * Sent only by onMasterSwitchCheckChangedRemotely when shouldNotify is true; this activity
     * listens for it through LocalBroadcastManager between onStart and onStop.
     */
    public static final String INTENT_ACTION_REFRESH_MASTER_SWITCH = "com.draririx.talkingclock.refresh_master_switch";

    private BroadcastReceiver receiver;

    /**
     * Registered as a system receiver only in the demo build, so the remaining session time is
     * redrawn each minute and after clock changes.
     */
    private BroadcastReceiver sessionTimeReceiver;

    /**
     * Action view of the session time menu item; null until the options menu is created.
     */
    private TextView demoSessionTextView;

    private MyViewPager viewPager;

    private TabsAdapter tabsAdapter;

    /**
     * Set to true after the first MAIN_ACTIVE_ITEMS_COUNT event, so later subtitle updates on this
     * object do not log the count again.
     */
    private boolean alreadySendActiveItemsCountInThisInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Only on a fresh start, not when the instance is restored.
         */
        if (savedInstanceState == null) {
            alreadySendActiveItemsCountInThisInstance = false;
            ActivityGoesForegroundHelper.setCancelAddsIfFirstTime();
        }

        setContentView(R.layout.main_activity);

        setBehindContentView(R.layout.main_sliding_menu_layout);
        getWindow().setBackgroundDrawable(null);

        mainActivityTutorialHelper = new MainActivityTutorialHelper(this);

        // The fragment sits in the sliding menu layout set just above, so it may be missing; the
        // null check covers that.
        ActiveItemsListFragment fragment = (ActiveItemsListFragment)getSupportFragmentManager().findFragmentById(R.id.activeItemsListFragment);

        /**
         * The active items list lives in the sliding menu, which is closed at start.
         */
        if (fragment != null) fragment.setBeeingVisible(false);

        // Touches above the content can open the menu from anywhere, while touches behind it only
        // work at the margin.
        sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setShadowDrawable(R.drawable.sliding_menu_shadow_left);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        sm.setBehindWidthMaxRes(R.dimen.sliding_menu_max_width);
        sm.setFadeDegree(0.35f);
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                GoogleAnalyticsUtils.logEvent(MainActivity.this, "ENTER_ACTIVE_LIST");
                mainActivityTutorialHelper.onSlidingMenuOpened(sm);
            }
        });
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                mainActivityTutorialHelper.onSlidingMenuClosed(sm);
            }
        });

        viewPager = (MyViewPager)findViewById(R.id.viewPager);
        // Keeps up to three pages on each side alive; with two tabs, neither list fragment is
        // destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        setTitle(R.string.app_name);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Sliding from anywhere is allowed only on the first tab.
        tabsAdapter = new TabsAdapter(this, viewPager) {
            // Tab indices follow the addTab order below: 0 is auto and 1 is manual. On page 0 the
            // pager cannot scroll further left, so the menu can take full-screen swipes. On later
            // pages the swipes are left to the pager.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case 0:
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        break;

                    default:
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        break;
                }
            }
        };

        // onActivityResult depends on this order: index 0 for auto items and 1 for manual ones.
        tabsAdapter.addTab(getSupportActionBar().newTab()
                .setContentDescription(R.string.main_tab_content_desc_auto)
                .setText(R.string.main_tab_text_auto),
                AutoListFragment.class, null);
        tabsAdapter.addTab(getSupportActionBar().newTab()
                .setContentDescription(R.string.main_tab_content_desc_manual)
                .setText(R.string.main_tab_text_manual),
                ManualListFragment.class, null);

        sessionTimeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                    refreshSessionTimeRemaining();
                }
            }
        };

        // Re-reads the saved master switch state when another component changes it and sends the
        // refresh broadcast.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (INTENT_ACTION_REFRESH_MASTER_SWITCH.equals(intent.getAction())) {
                    refreshMasterSwitchWithoutNotifying();
                }
            }
        };

        // Skipped when the activity is recreated, so the volume alert, the entry event and the
        // alerts launch happen once per fresh start.
        if (savedInstanceState == null) {
            AudioUtils.showMediaVolumeAlertIfMutedAndAnythingIsTalking(this);

            GoogleAnalyticsUtils.logEvent(this, "ENTER_MAIN");
            MoboAlertsManager.tryToLaunch(this, MyApplication.MOBO_ALERTS_STORE, R.drawable.ic_notification);
        }

        // Asks for the menu to be rebuilt; onCreateOptionsMenu then binds masterSwitchView and
        // demoSessionTextView.
        supportInvalidateOptionsMenu();

        CheatSheet.setup(findViewById(R.id.addItemButton));
        CheatSheet.setup(findViewById(R.id.quickClockButton));
        CheatSheet.setup(findViewById(R.id.settingsButton));

        // Read from the database on every onCreate; it is null when there is no quick clock item.
        final TalkingItem quickClockTalkingItem = new TalkingItemDao().getQuickClockItem(DbHelper.getDbHelper(this));

        /**
         * On a fresh start, show the clock again if the quick clock is still enabled in background.
         */
        NotificationUtils.isShowClockActive = savedInstanceState == null
                && quickClockTalkingItem != null && quickClockTalkingItem.isEnabledInBackground();

        // A recreated activity leaves isShowClockActive false and does not open the clock screen
        // again.
        if (NotificationUtils.isShowClockActive) startActivity(new Intent(this, MyApplication.SHOW_CLOCK_ACTIVITY_CLASS));

        // The launch intent goes through the same path as intents delivered later through
        // onNewIntent.
        onRawNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onRawNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // TTS is checked on every resume, but only when some talking period uses TTS.
        final boolean isTtsUsed = new TalkingPeriodDao().getIsTtsUsed(DbHelper.getDbHelper(getApplicationContext()));
        if (isTtsUsed) {
            TtsSettingsHelper.chceckTts(this, PrefsUtils.getLanguageId(getApplicationContext()), false);
        }
    }

    /**
     * Can be called from onCreate and onNewIntent
     */
    private void onRawNewIntent(Intent intent) {
        DemoVersionUtils.handleIntent(this, intent, null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration is tied to the demo check, and onStop unregisters under the same check, so
        // each registration is paired with an unregistration.
        if (MyApplication.isDemo(this)) {
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            registerReceiver(sessionTimeReceiver, intentFilter);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(INTENT_ACTION_REFRESH_MASTER_SWITCH));

        // On the first start the menu views do not exist yet, so these calls do nothing;
        // onCreateOptionsMenu repeats them once the views are bound.
        refreshMasterSwitchWithoutNotifying();
        refreshSessionTimeRemaining();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplication.isDemo(this)) {
            // Any failure while unregistering, such as a receiver that was never registered, is
            // swallowed so stopping the activity cannot crash.
            try {
                unregisterReceiver(sessionTimeReceiver);
            } catch (Throwable e) {
                // Ignore
            }
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Throwable e) {
            // Ignore
        }
    }

    /**
     * The subtitle shows the count only while the master switch is on. For example, with 3 active
     * items and the switch on it is main_subtitle_on formatted with 3; with the switch off it is
     * main_subtitle_off and the count is ignored.
     */
    public void setActionBarActiveItemsSubtitle(int activeItemsCount) {

        if (activeItemsCount >= 1) {
            mainActivityTutorialHelper.showAtAciveItemsTitleIfNeeded();
        }

        // The analytics event is sent once per instance, however many times the count is
        // refreshed.
        if (!alreadySendActiveItemsCountInThisInstance) {
            Map<String,String> params = new HashMap<String, String>();
            params.put("ACTIVE_ITEMS_COUNT", String.valueOf(activeItemsCount));
            GoogleAnalyticsUtils.logEvent(this, "MAIN_ACTIVE_ITEMS_COUNT", params);
            alreadySendActiveItemsCountInThisInstance = true;
        }

        final boolean isMasterSwitchEnabled = PrefsUtils.isMasterSwitchEnabled(this);

        final String subtitle = isMasterSwitchEnabled ?
                getString(R.string.main_subtitle_on, activeItemsCount) :
                    getString(R.string.main_subtitle_off);

        getSupportActionBar().setSubtitle(subtitle);

        refreshNavigateUpContentDescription();
    }

    private void refreshNavigateUpContentDescription() {
        // The title becomes the app name, a comma and the current subtitle, so the switch state
        // and the count are part of it. The same subtitle becomes the navigate-up content
        // description.
        setTitle(getString(R.string.app_name) + ", " + getSupportActionBar().getSubtitle());
        AccessibilityHelper.setNavigateUpContentDescription(this, getSupportActionBar().getSubtitle());
    }

    /**
     * This function takes action when the master switch in the action bar is changed.
     */
    protected void onMasterSwitchCheckChanged(boolean isEnabled, boolean shouldUpdateAlarmManager) {
        // Turning the switch on hides the current tutorial hint and may show the quick clock hint;
        // turning it off may point the tutorial at the switch itself.
        if (isEnabled) {
            mainActivityTutorialHelper.saveAndHide();
            mainActivityTutorialHelper.showAtQuickClockIfNeeded();
        } else {
            mainActivityTutorialHelper.showAtMasterToggleButtonIfNeeded(masterSwitchView);
        }

        enableSlidingMenu(isEnabled);
        // The old state is read from prefs before the static method saves the new one. After a
        // user toggle they differ, so the change event is logged. When called from
        // refreshMasterSwitchWithoutNotifying they are equal and nothing is saved. shouldNotify is
        // false because this activity already shows the new state.
        onMasterSwitchCheckChangedRemotely(this, PrefsUtils.isMasterSwitchEnabled(this), isEnabled, false /* shouldNotify */, shouldUpdateAlarmManager);

        /**
         * We don't do refreshMasterSwitchWithoutNotifying, because this method is called by the click
         * on the masterSwitchView, so the state is already changed. 
         * The only exception is when it was called from the refreshMasterSwitchWithoutNotifying,
         * which continued in the above methods. 
         */
        refreshSessionTimeRemaining();

    }

    /**
     * Applies a master switch state change; static so it can be used without this activity.
     */
    public static void onMasterSwitchCheckChangedRemotely(Context context, boolean oldIsEnabled, boolean newIsEnabled, boolean shouldNotify,
                                                          boolean shouldUpdateAlarmManager) {
        // Enabling only checks the media volume. Disabling stops any ringing alarm service and
        // clears the snoozed seconds of every item.
        if (newIsEnabled) {
            AudioUtils.showMediaVolumeAlertIfMutedAndAnythingIsTalking(context, newIsEnabled);
        } else {
            AlarmKlaxon.stopAlarmService(context);
            new TalkingPeriodDao().resetSnoozedSecondsForAllItems(DbHelper.getDbHelper(context));
        }

        // The new state is saved, every item's alarm is rescheduled, and the demo session start is
        // updated from the old and new values. Callers that only re-sync the UI pass false and
        // skip all of this.
        if (shouldUpdateAlarmManager) {
            PrefsUtils.setMasterSwitchEnabled(context, newIsEnabled);
            DebugLog.log(context, "onMasterSwitchCheckChangedRemotely");
            MyAlarmManager.resetAlarmManagerForAllItems(context);

            DemoVersionUtils.updateSessionStartMillisIfMasterSwitchStateChanged(context, oldIsEnabled, newIsEnabled);
        }

        // Refreshes the widget and tells any started MainActivity to re-sync its switch.
        if (shouldNotify) {
            WidgetProvider.refreshWidget(context);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(INTENT_ACTION_REFRESH_MASTER_SWITCH));
        }

        /**
         * Check if the ongoing notification should be shown.
         */
        NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(context, newIsEnabled);

        /**
         * Refresh the items lists.
         */
        TalkingItemsListFragment.sendBroadcastForRefresh(context);

        // The event is logged only on a real transition, so re-applying the same state does not
        // count.
        if (oldIsEnabled != newIsEnabled) {
            GoogleAnalyticsUtils.logEvent(context, "MASTER_SWITCH_CHANGED");
        }
    }

    /**
     * The listener is removed before setChecked and put back afterwards. Without this, a
     * programmatic change would call onMasterSwitchCheckChanged with true and save the state and
     * reset the alarms again.
     */
    private void setMasterSwitchCheckedWithoutListener(boolean isEnabled) {
        masterSwitchView.setOnCheckedChangeListener(null);

        masterSwitchView.setChecked(isEnabled);

        masterSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user toggle reaches this path, and it passes true so the new state is
                // saved and the alarms are rescheduled.
                onMasterSwitchCheckChanged(isChecked, true);
            }
        });
    }

    /**
     * Syncs the switch with the saved state without triggering its listener.
     */
    private void refreshMasterSwitchWithoutNotifying() {
        if (masterSwitchView != null) {
            setMasterSwitchCheckedWithoutListener(PrefsUtils.isMasterSwitchEnabled(this));

            // Applies the side effects of the saved state (sliding menu, tutorial, notification,
            // list refresh) with false, so nothing is saved again.
            onMasterSwitchCheckChanged(PrefsUtils.isMasterSwitchEnabled(this), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_activity_menu, menu);

        final boolean isMasterSwitchEnabled = PrefsUtils.isMasterSwitchEnabled(this);
        // The ongoing notification follows the saved switch state each time the menu is built.
        NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(this, isMasterSwitchEnabled);

        final MenuItem sessionTimeRemainingMenuItem = menu.findItem(R.id.sessionTimeRemainingItem);
        // Tapping the remaining-time label opens the session-ended dialog.
        demoSessionTextView = (TextView)sessionTimeRemainingMenuItem.getActionView();
        demoSessionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemoVersionUtils.showSessionEndedAlertDialog(MainActivity.this, null);
            }
        });
        // The label is hidden outside the demo build; refreshSessionTimeRemaining also does
        // nothing there.
        sessionTimeRemainingMenuItem.setVisible(MyApplication.isDemo(this));

        masterSwitchView = (CompoundButton)menu.findItem(R.id.switchItem).getActionView().findViewById(R.id.switchView);

        // The switch view has just been bound, so this is the first point where the saved state
        // can be shown on it.
        refreshMasterSwitchWithoutNotifying();

        refreshSessionTimeRemaining();

        // The result of super is ignored; returning true keeps the menu displayed.
        super.onCreateOptionsMenu(menu);

        refreshNavigateUpContentDescription();

        return true;
    }

    private void refreshSessionTimeRemaining() {
        if (MyApplication.isDemo(this) && demoSessionTextView != null) {
            // Partial minutes are rounded up. For example, 4 minutes and 10 seconds left becomes 5
            // minutes with zero seconds, so the label never shows 0 while time remains.
            final HoursMinutes hoursMinutes = new HoursMinutes(DemoVersionUtils.getSessionSecondsRemaining());

            if (hoursMinutes.seconds > 0) {
                hoursMinutes.seconds = 0;
                hoursMinutes.minutes += 1;
            }

            final boolean isMasterSwitchEnabled = PrefsUtils.isMasterSwitchEnabled(this);

            // The minutes line appears only while the switch is on; otherwise only
            // demo_session_text is shown.
            demoSessionTextView.setText((isMasterSwitchEnabled ? hoursMinutes.minutes + getString(R.string.time_m) + "\n" : "") +
                    getString(R.string.demo_session_text));
        }
    }

    /**
     * The sliding menu and the home button are available only while the master switch is enabled.
     */
    private void enableSlidingMenu(boolean enabled) {
        // Called with the switch state, so the home arrow and swiping are turned off together
        // while talking is disabled.
        getSupportActionBar().setHomeButtonEnabled(enabled);
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        sm.setSlidingEnabled(enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Reached only while the home button is enabled, which is only while the master
                // switch is on.
                sm.showMenu();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // The tutorial helper gets the back press first; if it returns true, the activity stays
        // open.
        if (!mainActivityTutorialHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void onAddButtonClicked(View v) {
        showDialog(DIALOG_ADD_TALKING_ITEM_PRE);
    }

    public void onQuickClockButtonClicked(View v) {
        mainActivityTutorialHelper.saveAndHide();

        // The saved quick clock frequency is passed as the picker's starting value.
        TimePickerDialogFragment newFragment = TimePickerDialogFragment.newInstance(DIALOG_QUICK_CLOCK_FREQUENCY, R.string.add_talking_item_dialog_frequency, PrefsUtils.getQuickClockFrequency(this), true);
        newFragment.show(getSupportFragmentManager(), "TimePickerDialogFragment");
    }

    public void onSettingsButtonClicked(View v) {
        startActivityForResult(new Intent(this, SettingsActivity.class),REQ_SETTINGS);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ADD_TALKING_ITEM_PRE:
                // The dialog only reports whether a manual item was chosen; the is_manual extra
                // carries that to the add activity, which returns it in its result.
                dialog = new AddTalkingItemPreDialog(this) {
                    @Override
                    public void onShowAddTalkingItemActivityClicked(boolean isManual) {
                        Intent intent = new Intent(getContext(), MyApplication.ADD_TALKING_ITEM_ACTIVITY_CLASS);
                        intent.putExtra("is_manual", isManual);
                        MainActivity.this.startActivityForResult(intent, REQ_ADD_NEW_TALKING_ITEM);
                    }
                };
                break;

            default:
                // Unknown ids fall back to the default handling.
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onTimeSet(int dialogId, TimePicker view, int hourOfDay, int minute) {
        // The picked hour and minute are read as an interval, not a time of day.
        // ClockUtils.getTotalSeconds turns them into the frequency value, which is both saved and
        // passed to the clock screen.
        final int quickClockFrequency = ClockUtils.getTotalSeconds(hourOfDay, minute, 0);
        PrefsUtils.saveQuickClockFrequency(this, quickClockFrequency);
        final Intent showClockIntent = new Intent(this, MyApplication.SHOW_CLOCK_ACTIVITY_CLASS);
        showClockIntent.putExtra("quick_clock_frequency", quickClockFrequency);
        startActivity(showClockIntent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ADD_NEW_TALKING_ITEM:
                switch (resultCode) {
                    /**
                     * Switch to the tab of the item just added.
                     */
                    case Activity.RESULT_OK:
                        // Missing data or a missing extra gives false and selects tab 0 (auto);
                        // true selects tab 1 (manual), and the pager scrolls there smoothly.
                        final boolean wasManualItemAdded = data != null ? data.getBooleanExtra("is_manual", false) : false;
                        viewPager.setCurrentItem(wasManualItemAdded ? 1 : 0, true);

                        // The volume check runs only when the returned item is enabled in
                        // background.
                        if (data != null && data.getBooleanExtra("is_enabled_in_background", false)) {
                            AudioUtils.showMediaVolumeAlertIfMuted(this);
                        }

                        return;
                }
                break;
        }
    }
}
