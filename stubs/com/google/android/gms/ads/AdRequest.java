// Stand-in for Google Play Services ads (AdRequest): not the real library; a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
