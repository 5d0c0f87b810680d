// Stand-in for Google Analytics (Tracker): not the real library; nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {}

    public void setScreenName(String name) {}
    public void send(Map<String, String> hit) {}
}
