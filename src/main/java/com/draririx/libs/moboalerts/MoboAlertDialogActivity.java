/*
 * Hosts a MoboAlertDialog in its own activity. The alert arrives either serialized in the intent
 * or as a row id that is reloaded from the database. If no alert can be resolved, the activity
 * finishes at once. Otherwise it shows the dialog and finishes when the dialog is dismissed. The
 * two static methods build the two kinds of launch intent.
 */
package com.draririx.libs.moboalerts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class MoboAlertDialogActivity extends Activity implements DialogInterface.OnDismissListener
{
    private static final String EXTRA_MOBO_ALERT = "mobo_alert";
    private static final String EXTRA_MOBO_ALERT_ID = "mobo_alert_id";

    private MoboAlertDialog moboAlertDialog;

	@Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        MoboAlertDao moboAlertDao = new MoboAlertDao();
        MoboAlertsDbHelper moboAlertsDbHelper = MoboAlertsDbHelper.getDbHelper(this);

        MoboAlert moboAlert =
            (MoboAlert) this.getIntent().getSerializableExtra(EXTRA_MOBO_ALERT);

        // The id is used only if it is positive. The default -1 matches the id of an entity that
        // has not been saved.
        if (moboAlert == null) // if not pass directly, try to pass by ID
        {
            long moboAlertId = this.getIntent().getLongExtra(EXTRA_MOBO_ALERT_ID, -1);
            if (moboAlertId > 0)
            {
                moboAlert = moboAlertDao.getById(moboAlertsDbHelper, moboAlertId);
            }
        }

        if (moboAlert == null)
        {
            finish();
        } else
        {
            // Constructing the dialog is what records this show in the database.
            this.moboAlertDialog = new MoboAlertDialog(this, moboAlertDao, moboAlertsDbHelper, moboAlert);
            this.moboAlertDialog.setOnDismissListener(this);
            this.moboAlertDialog.show();
        }
	}

	@Override
	protected void onDestroy()
    {
        super.onDestroy();
		// Dismisses the dialog if it is still open, so its window does not outlive the activity.
		if (this.moboAlertDialog != null && this.moboAlertDialog.isShowing())
        {
            this.moboAlertDialog.dismiss();
        }
        this.moboAlertDialog = null;
	}

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        finish();
    }

    // ================================================
    // region STATIC
    // ================================================

    public static void showMoboAlert(Context context, MoboAlert moboAlert)
    {
        Intent intent = new Intent(context, MoboAlertDialogActivity.class);
        // SINGLE_TOP reuses an instance of this activity already at the top of the task instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_MOBO_ALERT, moboAlert);
        context.startActivity(intent);
    }

    /**
     * Only the id is passed, so the activity shows the row as stored when it starts, not a
     * snapshot taken now.
     */
    public static Intent getMoboAlertDialogActivityIntent(Context context, MoboAlert alert)
    {
        Intent intent = new Intent(context, MoboAlertDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_MOBO_ALERT_ID, alert.getId());
        return intent;
    }

    // endregion
    // ================================================
    // ================================================
}
