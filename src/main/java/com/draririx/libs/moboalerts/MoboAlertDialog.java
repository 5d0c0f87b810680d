/*
 * Shows one MoboAlert as a dialog, with an optional image beside HTML text. Building the dialog
 * also records the show in the database. The negative and positive buttons re-read the alert's row
 * and mark it done in one transaction. After that, the positive button launches a share chooser or
 * opens a URI. The neutral button has no listener of its own.
 */
package com.draririx.libs.moboalerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

class MoboAlertDialog extends AlertDialog
{
    private MoboAlert moboAlert;
    private final MoboAlertsDbHelper dbHelper;
    private final MoboAlertDao moboAlertDao;
    private static final int IMAGE_SIZE_DP = 56;

    /**
     * The constructor records a show before show() is called. It stamps the time and launch count,
     * increments shownCount, persists the row and stores the global last-shown time. Building the
     * dialog twice therefore counts two shows.
     */
    protected MoboAlertDialog(Context context, MoboAlertDao moboAlertDao, MoboAlertsDbHelper dbHelper, MoboAlert moboAlert)
    {
        super(context);
        this.moboAlertDao = moboAlertDao;
        this.dbHelper = dbHelper;
        this.moboAlert = moboAlert;
        long nowDate = System.currentTimeMillis();
        moboAlert.lastShowTime = nowDate;
        moboAlert.lastShowLaunches = MoboAlertsSettingsUtils.getLaunchesCount(context);
        moboAlert.shownCount++;
        moboAlertDao.updateById(dbHelper, moboAlert);
        MoboAlertsSettingsUtils.setLastMoboAlertShown(context, nowDate);

        setTitle(moboAlert.title);
        // The dialog cannot be canceled by back or outside touch. It closes only through a button,
        // so every close goes through the button handling.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        ScrollView scrollView = new ScrollView(context);
        LinearLayout dialogMainLayout = new LinearLayout(context);
        ImageView imageView = new ImageView(context);
        TextView textView = new TextView(context);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Converts dp to pixels and rounds to nearest. For example, at density 2.0, 56 × 2 + 0.5 =
        // 112.5, which truncates to 112.
        imageView.setMaxHeight((int) (IMAGE_SIZE_DP * metrics.density + 0.5));
        imageView.setMaxWidth((int) (IMAGE_SIZE_DP * metrics.density + 0.5));
        imageView.setAdjustViewBounds(true);

        // Without an image URL the image view is GONE, so the text takes the whole row.
        if (TextUtils.isEmpty(moboAlert.imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously, so the dialog appears before the image
            // arrives.
            Picasso.with(context).load(moboAlert.imageUrl).into(imageView);
        }

        // msg is rendered as HTML. LinkMovementMethod makes links inside it respond to taps.
        textView.setText(Html.fromHtml(moboAlert.msg));
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setPadding((int) (5 * metrics.density + 0.5), 0, 0, 0);

        // Use the theme's medium text appearance
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, tv, true))
        {
            textView.setTextAppearance(context, tv.resourceId);
        }

        dialogMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        dialogMainLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the text all the width left after the image.
        dialogMainLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        dialogMainLayout.setPadding((int) (8 * metrics.density + 0.5), (int) (6 * metrics.density + 0.5),
            (int) (8 * metrics.density + 0.5), (int) (6 * metrics.density + 0.5));

        scrollView.addView(dialogMainLayout);

        setView(scrollView);
        setButton(BUTTON_NEGATIVE, moboAlert.buttonNegativeText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onNegativeButtonClicked();
            }
        });

        // With a null listener, this button only closes the dialog, which AlertDialog does after
        // any button click.
        setButton(BUTTON_NEUTRAL, moboAlert.buttonNeutralText, (DialogInterface.OnClickListener) null);

        setButton(BUTTON_POSITIVE, moboAlert.buttonPositiveText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onPositiveButtonClicked();
            }
        });
    }

    /**
     * Re-reads the row by id so the update starts from the stored state, not from the copy held
     * since the dialog opened. The moboAlert field is replaced with that copy. Errors are
     * swallowed. If the update fails, setTransactionSuccessful is never reached, so endTransaction
     * rolls back.
     */
    private void refreshAndMarkAsDone()
    {
        SQLiteDatabase db = dbHelper.getDb();
        db.beginTransaction();
        try
        {
            moboAlert = moboAlertDao.getById(dbHelper, moboAlert.getId());
            moboAlert.isDone = true;
            moboAlertDao.updateById(dbHelper, moboAlert);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally
        {
            try
            {
                db.endTransaction();
            } catch (Throwable ignored) {}
        }
    }

    private void onNegativeButtonClicked()
    {
        refreshAndMarkAsDone();
    }

    private void onPositiveButtonClicked()
    {
        // The alert is marked done before any activity is launched, so it stays done even if the
        // launch fails.
        refreshAndMarkAsDone();

        try
        {
            Intent intent = null;
            // For share alerts, the positive extra is the text to send, shareTitle fills both
            // title and subject, and the chooser is titled with the positive button text.
            if (MoboAlert.TYPE_SHARE.equals(moboAlert.type))
            {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, moboAlert.buttonPositiveExtra);
                intent.putExtra(Intent.EXTRA_TITLE, moboAlert.shareTitle);
                intent.putExtra(Intent.EXTRA_SUBJECT, moboAlert.shareTitle);

                intent = Intent.createChooser(intent, moboAlert.buttonPositiveText);
            } else if (TextUtils.isEmpty(moboAlert.buttonPositiveExtra))
            {
                return;
            } else
            {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(moboAlert.buttonPositiveExtra));
            }

            // Launch failures, such as no app being able to handle the intent, are swallowed.
            getContext().startActivity(intent);
        } catch (Exception e) {}
    }

}
