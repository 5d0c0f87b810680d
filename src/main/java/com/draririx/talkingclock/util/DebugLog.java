/*
 * Writes text to a file in the app's private files directory and provides a dialog that shows a
 * given log text. The dialog has buttons to clear the file, close, or share the text through the
 * system chooser. All file access goes through writeText, which opens, writes and closes the file
 * on every call.
 */
package com.draririx.talkingclock.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draririx.libs.util.DateFormatUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Date;

public class DebugLog {
    
    private static final String LOG_FILENAME = "logs.txt";
    
    public static void log(Context context, String log) {
        appendLog(context, log);
    }

    public static void logPeriodTalk(Context context, TalkingItem item, TalkingPeriod period, boolean isEndEvent) {
        appendLog(context, "talk " + item.getLabel() + " period " + period.getId() + " isEndEvent=" + isEndEvent);
    }

    public static void logPeriodEnabled(Context context, TalkingItem item, TalkingPeriod period, boolean enabled) {
        appendLog(context, "enabled " + item.getLabel() + " period " + period.getId() + " enabled=" + enabled);
    }

    private static void appendLog(Context context, String log) {
        Date nowDate = new Date(System.currentTimeMillis());
        String logString = String.format("%1$s: %2$s\n",
            DateFormatUtils.formatDate(DateFormatUtils.DB_DATETIME_FORMAT, nowDate), log);
        writeText(context, logString, true);
    }

    private static void writeText(Context context, String logString, boolean append) {
        try {
            // With append false the file is truncated, which is how the delete button empties it.
            // Any write error is caught and ignored, so callers get no signal.
            FileWriter f = new FileWriter(context.getFilesDir() + "/" + LOG_FILENAME, append);
            f.write(logString);
            f.flush();
            f.close();
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void showDebugLodDialog(final Context context) {
        File file = new File(context.getFilesDir(), LOG_FILENAME);
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            in.read(bytes);
            in.close();
        } catch (Exception e) {
            // do nothing
        }
        new DebugDialog(context, new String(bytes)).show();
    }

    /**
     * Shows the given text at 9sp inside a ScrollView, using the negative, neutral and positive
     * button slots for delete, OK and share.
     */
    private static class DebugDialog extends AlertDialog {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected DebugDialog(final Context context, final String log) {
            super(context);

            TextView textView = new TextView(context);
            textView.setText(log);
            textView.setTextSize(9f);
            textView.setScrollContainer(false);

            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(textView);

            setView(scrollView);

            // Clears the stored file through writeText with append false. The text on screen is
            // the string passed in, so it stays visible.
            setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.generic_delete), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    writeText(context, "", false);
                }
            });

            // A null listener means OK only closes the dialog, which AlertDialog does after any
            // button press.
            setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.generic_ok), (DialogInterface.OnClickListener) null);

            setButton(DialogInterface.BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, log);
                        // Wrapping the intent in a chooser makes the user pick the target app each
                        // time. Any failure to start the activity is ignored.
                        intent = Intent.createChooser(intent, "Share");
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });
        }
    }
}
