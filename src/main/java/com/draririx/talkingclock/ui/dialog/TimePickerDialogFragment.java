/*
 * Shows a time picker preset from a seconds count and reports the chosen time, tagged with a
 * caller-given id, to whichever host implements OnFragmentTimeSetListener. newInstance packs the
 * id, title resource, seconds and 24-hour flag into the fragment arguments, and onCreateDialog
 * reads them back, so the values survive the fragment being recreated. The host is looked up when
 * a time is set, not stored.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.ui.dialog.PermanentTitleTimePickerDialogWithFixedListener;
import com.draririx.libs.util.ClockUtils;

public class TimePickerDialogFragment extends SherlockDialogFragment {
    /**
     * Implemented by the host that wants the result; dialogId lets one host tell apart several
     * pickers it opened.
     */
    public interface OnFragmentTimeSetListener {
        public void onTimeSet(int dialogId, TimePicker view, int hourOfDay, int minute);
    }

    public static TimePickerDialogFragment newInstance(int dialogId, int titleResId, int totalSeconds, boolean force24h) {
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putInt("title_res_id", titleResId);
        args.putInt("total_seconds", totalSeconds);
        args.putBoolean("force_24h", force24h);
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleResId = getArguments().getInt("title_res_id", 0);
        int totalSeconds = getArguments().getInt("total_seconds", 0);
        boolean force24h = getArguments().getBoolean("force_24h", false);

        // Taking the remainder by ClockUtils.SECONDS_IN_DAY wraps a count beyond one day back into
        // a time of day before it is split into hours and minutes.
        HoursMinutes hoursMinutes = new HoursMinutes(totalSeconds % ClockUtils.SECONDS_IN_DAY);
        // The picker runs in 24-hour mode when the caller forces it or the device setting is
        // 24-hour.
        Dialog timePickerDialog = new PermanentTitleTimePickerDialogWithFixedListener(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                OnFragmentTimeSetListener onFragmentTimeSetListener = null;
                // The lookup order is target fragment, then parent fragment, then activity, and
                // the first that implements the interface gets the call. If none does, the time is
                // dropped but the dialog still closes.
                if (getTargetFragment() instanceof OnFragmentTimeSetListener) {
                    onFragmentTimeSetListener = ((OnFragmentTimeSetListener) getTargetFragment());
                } else if (getParentFragment() instanceof OnFragmentTimeSetListener) {
                    onFragmentTimeSetListener = (OnFragmentTimeSetListener) getParentFragment();
                } else if (getActivity() instanceof OnFragmentTimeSetListener) {
                    onFragmentTimeSetListener = (OnFragmentTimeSetListener) getActivity();
                }
                if (onFragmentTimeSetListener != null) {
                    onFragmentTimeSetListener.onTimeSet(getArguments().getInt("dialog_id", 0), view, hourOfDay, minute);
                }
                dismiss();
            }
        }, hoursMinutes.hours, hoursMinutes.minutes, force24h || DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.setTitle(titleResId);
        return timePickerDialog;
    }

}
