/*
 * Adds nothing to ShowClockActivity; it only gives the free package its own class.
 */
package com.draririx.talkingclock.free.ui.activity;

import com.draririx.talkingclock.ui.activity.ShowClockActivity;

public class FreeShowClockActivity extends ShowClockActivity {
}
