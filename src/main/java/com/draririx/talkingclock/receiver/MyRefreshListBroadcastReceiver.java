/*
 * Triggers a refresh of the held list on each received broadcast, unless two things hold: the
 * broadcast's sender id equals the list's identity hash, and the receiver was built to skip such
 * self-sent broadcasts.
 */
package com.draririx.talkingclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draririx.talkingclock.ifc.RefreshableListIfc;

public class MyRefreshListBroadcastReceiver extends BroadcastReceiver {

    private final RefreshableListIfc refreshableList;
    private boolean avoidBroadcastsFromSelf;

    public MyRefreshListBroadcastReceiver(final RefreshableListIfc refreshableList) {
        // The one-argument form skips broadcasts sent by the same list object.
        this(refreshableList,true);
    }

    public MyRefreshListBroadcastReceiver(final RefreshableListIfc refreshableList, boolean avoidBroadcastsFromSelf) {
        super();
        this.refreshableList = refreshableList;
        this.avoidBroadcastsFromSelf = avoidBroadcastsFromSelf;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null list, every broadcast is ignored.
        if (refreshableList != null) {
            boolean avoidBroadcast = false;
            boolean isBroadcastFromSelf = false;
            // A missing sender id reads as 0, so a broadcast without one counts as from another
            // sender unless the list's identity hash is 0.
            int sendId = intent.getIntExtra("com.draririx.talkingclock.sender_id", 0);
            if (sendId == System.identityHashCode(refreshableList)) {
                isBroadcastFromSelf = true;
            }
            if(avoidBroadcastsFromSelf && isBroadcastFromSelf) {
                avoidBroadcast = true;
            }
            if (!avoidBroadcast) {
                refreshableList.refreshList();
            }
        }
    }

}
