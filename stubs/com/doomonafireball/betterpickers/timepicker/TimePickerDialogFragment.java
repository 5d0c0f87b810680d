// Stand-in for betterpickers' TimePickerDialogFragment: not the real library; a dialog with a 24-hour TimePicker whose OK hands the time on.
package com.doomonafireball.betterpickers.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class TimePickerDialogFragment extends DialogFragment {
    public interface TimePickerDialogHandler {
        void onDialogTimeSet(int reference, int hourOfDay, int minute);
    }

    /** OK goes to the target fragment if it is a handler, else to the activity if it is one. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(true);
        return new AlertDialog.Builder(getActivity()).setView(picker).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        Object h = getTargetFragment() instanceof TimePickerDialogHandler ? getTargetFragment() : getActivity();
                        if (h instanceof TimePickerDialogHandler)
                            ((TimePickerDialogHandler) h).onDialogTimeSet(getArguments().getInt("reference"), picker.getCurrentHour(), picker.getCurrentMinute());
                    }
                }).create();
    }
}
