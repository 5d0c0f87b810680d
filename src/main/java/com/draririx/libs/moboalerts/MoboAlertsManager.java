package com.draririx.libs.moboalerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.draririx.libs.util.AsyncTaskCompat;
import com.draririx.talkingclock.lib.R;

/**
 * Class that manages MOBO Alerts logics.
 */
public class MoboAlertsManager {

    /**
     * Id for MOBO Alert notification when it's shown on status bar.
     */
    private static final int MOBO_ALERTS_NOTIFICATION = 666;

    /**
     * Time between checks for updates.
     */
    private static final long TIME_BETWEEN_UPDATE_CHECKS = 12 * DateUtils.HOUR_IN_MILLIS;

    /**
     * Tries to launch queue for updating alerts.
     */
    public static void tryToLaunch(Context context, String store, int notificationIconResId) {
        if (!TextUtils.isEmpty(store)) {
            try {
                // remember first launch time
                MoboAlertsSettingsUtils.tryToSetInstalledTime(context);

                // count app's launches
                MoboAlertsSettingsUtils.incrementLaunchesCount(context);

                showMoboAlertAsync(context, true, false, notificationIconResId);
                startSyncAsync(context, store, true, true, false, notificationIconResId);
            } catch (Throwable e) {
            }
        }
    }

    private static void showMoboAlertAsync(Context context, boolean respectTimeBetweenAlerts,
                                           boolean showAsNotification, int notificationIconResId) {
        // respect min time between alerts
        if (respectTimeBetweenAlerts) {
            final long nowTime = System.currentTimeMillis();
            final long minTimeBetweenAlerts = MoboAlertsSettingsUtils.getMinTimeBetweenAlerts(context);
            final long lastMoboAlertShown = MoboAlertsSettingsUtils.getLastMoboAlertShown(context);

            if (nowTime < (lastMoboAlertShown + minTimeBetweenAlerts)) {
                return;
            }
        }

        // get and show mobo alert asynchronously
        AsyncTaskCompat.execute(new GetMoboAlertAsyncTask(context, showAsNotification, notificationIconResId));
    }

    /**
     * Starts check for updates asynchronously.
     *
     * @param context                  Context.
     * @param respectTimeBetweenChecks Whether it need to check time since last update check and compare with time between checks or not.
     * @param respectTimeBetweenAlerts Whether it need to check if enough time passed since last alert check (if there are any alerts for this platform)
     *                                 or not. Shows new alerts if it is satisfied.
     * @throws Exception
     */
    public static void startSyncAsync(Context context, String store, final boolean respectTimeBetweenChecks,
                                      final boolean respectTimeBetweenAlerts, final boolean showAsNotification,
                                      final int notificationIconResId) throws Exception {
        // check if current store is set to determine which alerts to show
        if (!TextUtils.isEmpty(store)) {
            // respect min time between checks
            if (respectTimeBetweenChecks) {
                final long nowTime = System.currentTimeMillis();
                final long lastUpdateCheckTime = MoboAlertsSettingsUtils.getLastUpdateCheckTime(context);

                if (nowTime < (lastUpdateCheckTime + TIME_BETWEEN_UPDATE_CHECKS)) {
                    return;
                }
            }

            // use Volley features
            final RequestQueue volleyQueue = Volley.newRequestQueue(context);

            // create request
            final MoboAlertsVolleyRequest volleyRequest = new MoboAlertsVolleyRequest(context,
                    context.getString(R.string.mobo_alerts_server_url), MoboAlertsVolleyRequest.createRequestParams(context, store), new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // the queue serves this one request, so its threads are stopped once it is done
                    volleyQueue.stop();
                    if (response != null && response) {
                        // show alert
                        showMoboAlertAsync(context, respectTimeBetweenAlerts, showAsNotification, notificationIconResId);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    volleyQueue.stop();
                }
            }) {
            };

            // add it to queue
            volleyQueue.add(volleyRequest);
        }
    }

    private static class GetMoboAlertAsyncTask extends AsyncTask<Void, Void, MoboAlert> {

        private final Context context;
        private final MoboAlertsDbHelper dbHelper;
        private final boolean showAsNotification;
        private final int notificationIconResId;

        /**
         * Constructor.
         *
         * @param context
         *                       Context.
         * @param showAsNotification
         *                       Whether mobo alert should be shown as dialog or notification.
         * @param notificationIconResId
         *                       Resource id for icon that will be shown in status bar if showing alert as notification.
         */
        public GetMoboAlertAsyncTask(Context context, boolean showAsNotification, int notificationIconResId) {
            this.context = context;
            this.dbHelper = MoboAlertsDbHelper.getDbHelper(context);
            this.showAsNotification = showAsNotification;
            this.notificationIconResId = notificationIconResId;
        }

        @Override
        protected MoboAlert doInBackground(Void... params) {
            MoboAlert alert = null;

            try {
                final MoboAlertDao dao = new MoboAlertDao();
                alert = dao.getMoboAlertToShow(context, dbHelper);
            } catch (Throwable ignored) {
            }

            return alert;
        }

        @Override
        protected void onPostExecute(MoboAlert moboAlert) {
            super.onPostExecute(moboAlert);

            if (moboAlert != null) {
                if (showAsNotification) {
                    showMoboAlertAsNotification(context, moboAlert, notificationIconResId);
                } else {
                    MoboAlertDialogActivity.showMoboAlert(context, moboAlert);
                }
            }
        }
    }

    private static void showMoboAlertAsNotification(Context context, MoboAlert moboAlert, int notificationIconResId) {
        if (moboAlert != null) {
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(notificationIconResId)
                    .setContentTitle(moboAlert.title)
                    .setContentText(moboAlert.msg)
                    .setTicker(moboAlert.title)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);

            final Intent moboAlertIntent = MoboAlertDialogActivity.getMoboAlertDialogActivityIntent(context, moboAlert);

            // PendingIntent that will start a new activity that will show mobo alert; an earlier one
            // is updated to this alert's extras
            final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, moboAlertIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(resultPendingIntent);

            mNotificationManager.cancel(MOBO_ALERTS_NOTIFICATION);
            // mId allows you to update the notification later on.
            mNotificationManager.notify(MOBO_ALERTS_NOTIFICATION, mBuilder.build());
        }
    }
}
