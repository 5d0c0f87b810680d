// Stand-in for Google Play Services ads (InterstitialAd): not the real library; it has no ads to serve, so it never loads and never shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context c) {}

    public void setAdUnitId(String id) {}
    public void setAdListener(AdListener l) { listener = l; }
    public boolean isLoaded() { return false; }
    public void show() {}

    /** Reports failure code 3 (no fill) from the main looper, to the listener set by then. */
    public void loadAd(AdRequest r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { if (listener != null) listener.onAdFailedToLoad(3); }
        });
    }
}
