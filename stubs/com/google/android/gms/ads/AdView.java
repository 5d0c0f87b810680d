// Stand-in for Google Play Services ads (AdView): not the real library; it has no ads to serve, so every load fails later with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context c, AttributeSet a) { super(c, a); }

    public void setAdListener(AdListener l) { listener = l; }

    /** Reports failure code 3 (no fill) from the main looper, to the listener set by then. */
    public void loadAd(AdRequest r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { if (listener != null) listener.onAdFailedToLoad(3); }
        });
    }
}
