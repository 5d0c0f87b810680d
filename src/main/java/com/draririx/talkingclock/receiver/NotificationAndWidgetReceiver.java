/*
 * Reacts to two actions, one to turn the master switch on and one to turn it off, by calling
 * MainActivity's remote handler with the stored switch state. Any other action and a null intent
 * are ignored.
 */
package com.draririx.talkingclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.util.PrefsUtils;

public class NotificationAndWidgetReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_ENABLE =
            "com.draririx.talkingclock.receiver.action.notification_enable";
    public static final String ACTION_NOTIFICATION_DISABLE =
            "com.draririx.talkingclock.receiver.action.notification_disable";
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent!=null) {
            final String actionEvent = intent.getAction();
            if (ACTION_NOTIFICATION_DISABLE.equals(actionEvent)) {
                // Both branches pass the stored switch state first and differ only in the third
                // argument: false here and true for enable.
                MainActivity.onMasterSwitchCheckChangedRemotely(context,
                        PrefsUtils.isMasterSwitchEnabled(context), false, true, true);
            } else if (ACTION_NOTIFICATION_ENABLE.equals(actionEvent)) {
                MainActivity.onMasterSwitchCheckChangedRemotely(context,
                        PrefsUtils.isMasterSwitchEnabled(context), true, true, true);
            } 
        }
    }
    
}
