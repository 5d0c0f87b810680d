package com.draririx.libs.ui.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker dialog that keeps the title given with setTitle; the listener is called once, by the
 * positive button.
 */
public class PermanentTitleTimePickerDialogWithFixedListener extends TimePickerDialog {

	public PermanentTitleTimePickerDialogWithFixedListener(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}
}
