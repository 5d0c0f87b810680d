// Stand-in for Google Analytics (GoogleAnalytics): not the real library; its trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private GoogleAnalytics() {}

    public static GoogleAnalytics getInstance(Context c) { return new GoogleAnalytics(); }

    public Tracker newTracker(int xmlRes) { return new Tracker(); }
}
