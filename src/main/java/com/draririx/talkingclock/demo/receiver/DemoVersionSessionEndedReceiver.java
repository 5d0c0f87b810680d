/*
 * Handles the session-end alarm broadcast. It posts the expired-demo notification, then passes the
 * stored master switch state to the main activity's remote-change handler.
 */
package com.draririx.talkingclock.demo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.util.PrefsUtils;

public class DemoVersionSessionEndedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DemoVersionUtils.showFreeVersionNotification(context, true);
		MainActivity.onMasterSwitchCheckChangedRemotely(context, PrefsUtils.isMasterSwitchEnabled(context), false, true, true);
	}
}
