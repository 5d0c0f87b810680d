/*
 * Gives each installation a stable random identifier and reports app starts, tagged with that
 * identifier, to a tracking server. The identifier is cached in private preferences and mirrored
 * to a file in the app's files directory; a new one is generated only when neither source has one.
 * markAsUsedIfNeeded records the last-use time by day and calls sendRT, which sends one
 * fire-and-forget HTTP GET through a shared, lazily created Volley queue, and only when a network
 * is active. Failures while reading, writing or sending are swallowed silently.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.draririx.talkingclock.ui.activity.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class UUIDHelper {
    private static final String PREFERENCES_NAME = "UUID_preferences";
    private static final String PREFERENCES_UUID_KEY = "UUID";
    private static final String PREFERENCES_LAST_USED_KEY = "last_used";
    /**
     * Works out to 86,400,000; the product fits in an int before being widened to long.
     */
    private static final long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;

    /**
     * Resolved against getFilesDir, so the file ends up at
     * <filesDir>/./.talkingclock/talkingclock.uuid.
     */
    private static final String UUID_FILE_PATH = "./.talkingclock/talkingclock.uuid";

    /**
     * Shared by every sendRT call and created on first use with the application context.
     */
    private static RequestQueue requestQueue = null;

    private static final SharedPreferences getSharedPreferences(final Context context) {
        // A null context gives null prefs, and the callers below treat that as "nothing stored".
        return context == null ? null : context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Looks in three places in order: cached preferences, then the file, then a new random UUID,
     * which is also written to the file. Any result is cached in preferences, so the file is read
     * at most once per fresh preferences store.
     */
    public static String getUUID(final Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String uuid = null;
        if (prefs != null) {
            uuid = prefs.getString(PREFERENCES_UUID_KEY, null);
            if (uuid == null) {
                // Get last saved UUID from file first, so a previous uuid is reused on the tracker server.
                uuid = readUuidFromFile();
                // readUuidFromFile returns "" both when the file is missing and when it cannot be
                // read; either case creates a new id.
                if (TextUtils.isEmpty(uuid)) {
                    uuid = java.util.UUID.randomUUID().toString();
                    writeUuidToFile(uuid);
                }
                prefs.edit().putString(PREFERENCES_UUID_KEY, uuid).commit();
            }
        }
        // Only a null context leaves this null; the caller then gets "" instead of an id.
        if (uuid == null) {
            uuid = "";
        }
        return uuid;
    }

    /**
     * Non-resident starts are always reported; resident starts are reported only on the first call
     * in a new day. The day stamp is updated by both kinds, so an earlier non-resident call also
     * suppresses that day's resident report.
     */
    public static void markAsUsedIfNeeded(final Context context, boolean isResident) {
        // check if we never launched application today
        SharedPreferences prefs = getSharedPreferences(context);
        boolean launchedToday = false;
        if (prefs != null) {
            // The default 0 falls in day 0, so the very first call always counts as a new day.
            long lastUsed = prefs.getLong(PREFERENCES_LAST_USED_KEY, 0);
            long time = System.currentTimeMillis();

            // Days are whole 86,400,000 ms blocks since the epoch, so they roll over at UTC
            // midnight. For example, 86,399,999 and 86,400,000 fall in days 0 and 1.
            if (time / MILLIS_IN_DAY != lastUsed / MILLIS_IN_DAY) {
                // first launch of the application today
                launchedToday = true;
                prefs.edit().putLong(PREFERENCES_LAST_USED_KEY, time).commit();
            }
        }

        if (!isResident) {
            sendRT(context, false);
        } else if (isResident && launchedToday) {
            sendRT(context, true);
        }
    }

    private static void sendRT(final Context context, boolean isResident) {
        String versionName = "";
        try {
            // If the package info cannot be read, the version is sent as an empty string.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            //we will not send version, if we can't find it
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
        // With no active or connecting network, nothing is sent and nothing is queued for later.
        if (currentNetwork != null && currentNetwork.isConnectedOrConnecting()) {
            String url = String.format("http://www.rt-tracker.example/rt/common/?uid=%1$s&act=%2$s&nw=%3$s&ver=%4$s",
                    getUUID(context),
                    isResident ? "residentstart" : "start",
                    currentNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "other" : "career",
                    versionName
            );

            if (null == requestQueue) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            StringRequest request = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // do nothing we don't care about response
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // do nothing we don't care about error
                        }
                    }
            );

            // Volley sends the request asynchronously, and both listeners ignore the outcome, so
            // this method never reports success or failure.
            requestQueue.add(request);
        }
    }


    /**
     * Returns the first line of the file, or "" when the file is absent or any step throws; the
     * parent folder is created even on this read path.
     */
    private static final String readUuidFromFile() {
        StringBuilder data = new StringBuilder();

        try {
            File uuidFile = new File(MyApplication.getAppContext().getFilesDir(), UUID_FILE_PATH);
            uuidFile.getParentFile().mkdirs();
            if (!uuidFile.exists()) {
                return "";
            }

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(uuidFile));
                // Only the first line is read, which matches writeUuidToFile writing the id with
                // no line break.
                String line = reader.readLine();
                if (line != null) {
                    data.append(line);
                }
            } catch (IOException e) {
                // Error occurred when reading the file.
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {

        }
        return data.toString();
    }

    private static final void writeUuidToFile(String id) {
        try {
            File uuidFile = new File(MyApplication.getAppContext().getFilesDir(), UUID_FILE_PATH);

            // Gives up silently if the folder is missing and cannot be created, so the id then
            // lives only in preferences.
            if ((!uuidFile.getParentFile().exists()) && (!uuidFile.getParentFile().mkdirs())) {
                return;
            }

            OutputStreamWriter writer = null;
            try {
                // FileOutputStream without the append flag replaces any earlier contents of the
                // file.
                writer = new OutputStreamWriter(new FileOutputStream(uuidFile));
                writer.write(id);
                writer.close();
            } catch (Exception e) {
                // Error occurred when writing the file.
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {

        }
    }
}
