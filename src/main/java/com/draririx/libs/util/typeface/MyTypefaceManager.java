/*
 * Loads typefaces from the application's assets on demand and caches them by asset path in a
 * static map, so every caller asking for the same path shares one Typeface.
 */
package com.draririx.libs.util.typeface;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.draririx.libs.StaticContextApplication;

import java.util.HashMap;

public class MyTypefaceManager {

    private static final HashMap<String, Typeface> typefaceMap = new HashMap<String, Typeface>();


    /**
     * Returns the cached typeface or builds and stores it; a failed load stores null, which reads
     * back as a miss, so the next call for that path tries the asset again.
     */
    public static Typeface getTypeface(String typefaceName) {
        Typeface typeface = typefaceMap.get(typefaceName);
        if(typeface == null) {
            typeface = createTypeface(typefaceName);
            typefaceMap.put(typefaceName, typeface);
        }
        return typeface;
    }

    private static Typeface createTypeface(String typefaceName) {
        Typeface typeface = null;
        
        Context context = StaticContextApplication.getAppContext();
        if (context != null) {
            AssetManager am = context.getAssets();
            if (am != null) {
                try {
                	// Any exception thrown here, such as for a missing asset, leaves the result
                	// null.
                	typeface = Typeface.createFromAsset(am, typefaceName);
                } catch (Exception e) {
                }
            }
        }

        return typeface;
    }
}
