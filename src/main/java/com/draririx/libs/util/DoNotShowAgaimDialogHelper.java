/*
 * Adds a "don't show again" checkbox to an alert dialog and returns it so the caller can read its
 * state. A description view is shown only while the box is checked.
 */
package com.draririx.libs.util;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draririx.libs.R;

public class DoNotShowAgaimDialogHelper {
	/**
	 * append "don't show again" check box to the given alert dialog. you need to check the checking result
	 * by checkbox.isChecked().
	 */
	public static final CheckBox addToAlertDialog(AlertDialog alertDialog) {
		LayoutInflater inflater = LayoutInflater.from(alertDialog.getContext());
        
        View layout = inflater.inflate(R.layout.do_not_show_again_alert_dialog_checkbox, null);
        alertDialog.setView(layout);
        
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
        
        final View checkBoxDescriptionView = layout.findViewById(R.id.checkBoxDescriptionView);
        // The listener only fires on later changes, so the visibility is first matched to the
        // checkbox's initial state from the layout.
        checkBoxDescriptionView.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
        
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the description in step with every check or uncheck by the user.
				checkBoxDescriptionView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		return checkBox;
	}
}
