/*
 * Sends the app's store, language, screen density, package and version to the alerts server as a
 * POST request, then handles the JSON reply on Volley's worker thread. The reply is parsed into a
 * MoboAlertsServerResponse, and handleResponse applies its deletions and inserts in one SQLite
 * transaction and saves the alert interval and update marker to preferences. On success the
 * listener gets true. Any exception while parsing or storing becomes a ParseError for the error
 * listener.
 */
package com.draririx.libs.moboalerts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draririx.libs.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

abstract class MoboAlertsVolleyRequest extends Request<Boolean> {

    private final Map<String, String> params;
    private final Response.Listener<Boolean> listener;
    private final Context context;

    public MoboAlertsVolleyRequest(Context context, String url, Map<String, String> params,
                                   Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // Only the application context is kept, so the request does not hold on to the caller's
        // context while it waits in the queue.
        this.context = context.getApplicationContext();
        this.params = params;
        this.listener = listener;

        // notify that update check was done
        if (Utils.isNetworkConnectionAvailable(context)) {
            // The check time is recorded when the request is built, not when a reply arrives. A
            // request that later fails still delays the next 12-hour check in startSyncAsync.
            MoboAlertsSettingsUtils.setLastUpdateCheckTime(context);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // For a POST request, Volley sends these pairs as the form-encoded body.
        return params;
    }

    @Override
    protected void deliverResponse(Boolean response) {
        // Volley calls this on the main thread with the value that parseNetworkResponse wrapped in
        // Response.success.
        listener.onResponse(response);
    }

    /**
     * Parses the response and stores its data; returns <code>true</code> when it was handled.
     */
    protected Boolean doInBackground(String responseString) throws Exception {
        // parse response
        final MoboAlertsServerResponse moboAlertsServerResponse = parseResponse(responseString);
        // update data in database and settings
        handleResponse(context, moboAlertsServerResponse);
        // Returns true whenever parsing and storing finish; every failure comes out as an
        // exception instead.
        return true;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        Response<Boolean> result;

        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // used when the header has none.
            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // doInBackground(String) must be called synchronously because volley
            // already passes request to background thread
            result = Response.success(doInBackground(responseString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            // Gson, SQLite and missing-field errors from handleResponse all end here.
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    static Map<String, String> createRequestParams(Context context, String store) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("tinh", "YOUR_API_TOKEN");
        // This is the updated value saved by the last successful handleResponse, or the preference
        // default if none has run yet.
        params.put("last_updated", MoboAlertsSettingsUtils.getLastUpdate(context));
        params.put("lang", Locale.getDefault().getLanguage());

        try {
            // If the density cannot be read, the dpi parameter is simply left out.
            params.put("dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        } catch (Exception ignored) {
        }

        params.put("store", store);
        params.put("app_package", context.getPackageName());

        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, app_version is left out.
            params.put("app_version", String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return params;
    }

    public static MoboAlertsServerResponse parseResponse(String responseString) throws Exception {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.create();
        // Gson returns null for an empty body, and handleResponse then throws when it reads the
        // fields.
        return gson.fromJson(responseString, MoboAlertsServerResponse.class);
    }

    static void handleResponse(Context context, MoboAlertsServerResponse moboAlertsServerResponse) {
        // This is saved before the transaction starts, so it stays even if the database changes
        // are rolled back. The int is widened to a long.
        MoboAlertsSettingsUtils.setMinTimeBetweenAlerts(context, moboAlertsServerResponse.minTimeBetweenAlerts);

        final MoboAlertsDbHelper dbHelper = MoboAlertsDbHelper.getDbHelper(context);
        final SQLiteDatabase db = dbHelper.getDb();
        // use transaction to insert or update or delete
        db.beginTransaction();

        try {
            final MoboAlertDao moboAlertDao = new MoboAlertDao();

            // save all changes to db
            // delete old mobo alerts
            if (moboAlertsServerResponse.delete != null) {
                for (int idToDelete : moboAlertsServerResponse.delete) {
                    final MoboAlert alertToDelete = new MoboAlert();
                    alertToDelete.setId(idToDelete);
                    // The DAO deletes by id only, so each deletion uses a MoboAlert with nothing
                    // set but its id.
                    moboAlertDao.deleteById(dbHelper, alertToDelete);
                }
            }

            // insert or update alerts
            final ArrayList<MoboAlert> alerts = moboAlertsServerResponse.alerts;

            if (alerts != null) {
                for (MoboAlert alert : alerts) {
                    if (!moboAlertDao.insertOrUpdateById(dbHelper, alert)) {
                        // Throwing here skips setTransactionSuccessful, so endTransaction rolls
                        // back every delete and insert from this response.
                        throw new SQLException("alert " + alert.getId() + " not stored");
                    }
                }
            }

            // save last update
            MoboAlertsSettingsUtils.setLastUpdate(context, moboAlertsServerResponse.updated);

            // Without this flag, endTransaction would roll back all the changes above.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // rolled back; the request reports the error instead of success
            throw e;
        } finally {
            try {
                // Commits the transaction, or rolls it back if the flag was not set. Errors from
                // this call are swallowed.
                db.endTransaction();
            } catch (Throwable ignored) {
            }
        }
    }
}
