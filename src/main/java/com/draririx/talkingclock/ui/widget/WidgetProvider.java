/*
 * Redraws every instance of the home-screen widget from the preferences and database, all with one
 * shared RemoteViews. refreshWidget is static so other code can call it after the master switch or
 * talking items change. It reads the master switch and the quick clock item, fills the subtitle
 * and the on/off toggle, and attaches two pending intents: one opens an activity when the widget
 * is tapped, the other broadcasts to NotificationAndWidgetReceiver when the toggle is tapped.
 */
package com.draririx.talkingclock.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.NotificationAndWidgetReceiver;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.activity.ShowClockActivity;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;

public class WidgetProvider extends AppWidgetProvider {
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		final ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);		
        // refreshWidget targets every instance through the component name, not a single id.
        for(int id: appWidgetManager.getAppWidgetIds(thisWidget)){
        	refreshWidget(context);
        }
	}
	
	public final static void refreshWidget(Context context){
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		final ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
		final boolean isMasterSwitchEnabled = PrefsUtils.isMasterSwitchEnabled(context);
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);		
		
		//clicking in the widget space activate the app
		Intent intent = new Intent(context, NotificationUtils.isShowClockActive ? ShowClockActivity.class : MyApplication.DOCOMO_LAUNCHER_ACTIVITY_CLASS);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
		
		final TalkingItem quickClockTalkingItem = new TalkingItemDao().getQuickClockItem(DbHelper.getDbHelper(context));
		// True only when the item exists, is enabled in background and the master switch is on, so
		// with the switch off the plain subtitle is the visible view.
		final boolean showQuickClockIcon = quickClockTalkingItem != null 
									&& quickClockTalkingItem.isEnabledInBackground()
									&& isMasterSwitchEnabled;
		// Exactly one of the two subtitle views is visible, and the text below goes into that same
		// view.
		remoteViews.setViewVisibility(R.id.subtitle, showQuickClockIcon ? View.GONE : View.VISIBLE);
		remoteViews.setViewVisibility(R.id.subtitleQuickClock, showQuickClockIcon ? View.VISIBLE : View.GONE);
		
		//refresh the title and subtitle
		if(isMasterSwitchEnabled){
			final int activeItemsCount = TalkingItemDao.getEnabledTalkingItemsCount(DbHelper.getDbHelper(context));
			String subtitleText;
			// With the quick clock shown and 0 active items the on text is formatted with an empty
			// string; with 3 items it is formatted with "3" and " + " is appended.
			if(showQuickClockIcon && activeItemsCount == 0){
				subtitleText = context.getString(R.string.main_subtitle_on, "");
			}else{
				subtitleText = context.getString(R.string.main_subtitle_on, String.valueOf(activeItemsCount));
				if(showQuickClockIcon){
					subtitleText += " + ";
				}
			}
			
			remoteViews.setTextViewText(showQuickClockIcon ? R.id.subtitleQuickClock : R.id.subtitle, subtitleText);
		
		}else{			
			remoteViews.setTextViewText(R.id.subtitle, context.getString(R.string.main_subtitle_off));
		}
		
		//refresh the switch
		remoteViews.setTextColor(R.id.switchView, context.getResources().getColor(isMasterSwitchEnabled ? R.color.main_color : R.color.toggle_button_on_off));
		remoteViews.setTextViewText(R.id.switchView, context.getString(isMasterSwitchEnabled ? R.string.generic_on : R.string.generic_off));
		remoteViews.setInt(R.id.switchView, "setBackgroundResource", isMasterSwitchEnabled ? R.drawable.toggle_button_on : R.drawable.toggle_button_on_off);
		remoteViews.setViewVisibility(R.id.switchView, View.VISIBLE);
		
		//click switch
		final Intent masterSwitchClickIntent = new Intent(
				isMasterSwitchEnabled ? "com.draririx.talkingclock.receiver.action.notification_disable" : "com.draririx.talkingclock.receiver.action.notification_enable", 
				null, context, NotificationAndWidgetReceiver.class);
		final PendingIntent masterSwitchClickPendingIntent = PendingIntent.getBroadcast(context, 0, masterSwitchClickIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.switchView, masterSwitchClickPendingIntent);
		
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
