/*
 * Keeps the Application in a static field from onCreate on, so getAppContext returns null before
 * then.
 */
package com.draririx.libs;

import android.app.Application;
import android.content.Context;

public class StaticContextApplication extends Application {

    private static Context appContext = null;

    @Override
    public void onCreate() {
        appContext = this;
        super.onCreate();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
