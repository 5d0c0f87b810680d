// Stand-in for Fabric (Fabric.with): not the real library; starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {}

    public static void with(Context c, Kit... kits) {}
}
