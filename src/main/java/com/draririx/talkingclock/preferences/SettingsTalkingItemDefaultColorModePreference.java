/*
 * Settings row for the default colour mode of talking items that opens a custom mode picker
 * instead of DialogPreference's own dialog. Mode and colour are read from PrefsUtils to choose the
 * widget layout, summary text and preview swatch. Choosing the colour preview in the mode picker
 * dismisses it and opens a colour grid. Picking a colour or cancelling reopens the mode picker,
 * seeded with the new or the earlier colour.
 */
package com.draririx.talkingclock.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.dialog.ColorPickerDialog;
import com.draririx.talkingclock.ui.dialog.DefaultColorModePickerDialogBuilder;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;

public class SettingsTalkingItemDefaultColorModePreference extends DialogPreference implements DefaultColorModePickerDialogBuilder.OnSelectColorPreviewClickedListener {

	/**
	 * Widget layout from the XML attributes, saved so that non-colour modes can restore it.
	 */
	private int orgWidgetLayoutResource;
	
	/**
	 * Last row view bound by onBindView; refreshSummary finds the swatch in it, so it must be
	 * assigned first.
	 */
	private View view;
	private Dialog dialog;
	
	/**
	 * Colour index given to the mode picker; reopening after a cancelled colour pick reuses it.
	 */
	private int lastChoosenColor;

	public SettingsTalkingItemDefaultColorModePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public SettingsTalkingItemDefaultColorModePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		
		// Must be captured before refreshWidgetLayoutResource replaces it.
		orgWidgetLayoutResource = getWidgetLayoutResource();
		
		refreshWidgetLayoutResource();
		
		lastChoosenColor = PrefsUtils.getTalkingItemDefaultColor(getContext());
	}
	
	@Override
	protected void onBindView(View view) {
		
		this.view = view;
		
		refreshSummary();
		
		// The summary is set before super.onBindView so the bound row shows the current mode.
		super.onBindView(view);
	}
	
	@Override
	protected void onClick() {
		
		// Re-read on every click so the picker starts from the saved colour, not one picked
		// earlier and abandoned.
		lastChoosenColor = PrefsUtils.getTalkingItemDefaultColor(getContext());
		
		showDefaultColorModePickerDialog();
	}
	
	private void showDefaultColorModePickerDialog() {
		
		showDefaultColorModePickerDialog(lastChoosenColor);
	}
	
	private void showDefaultColorModePickerDialog(int color) {
		
		lastChoosenColor = color;
		
		// The preference is passed twice because it implements both
		// DialogInterface.OnClickListener and the select-colour listener.
		dialog = DefaultColorModePickerDialogBuilder.createNew(getContext(), color, true, true, this, this);
		
		dialog.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	
		// A dialog button may have changed the mode, so the widget layout is recomputed and
		// notifyChanged rebinds the row, refreshing the summary and swatch.
		refreshWidgetLayoutResource();
		notifyChanged();
	}
	
	private void refreshWidgetLayoutResource() {
		
		// the color preview widget is only shown in the COLOR mode
		if (PrefsUtils.getTalkingItemDefaultColorMode(getContext())==PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR) {
			setWidgetLayoutResource(R.layout.settings_talking_item_default_color_mode_prefs_widget);
		} else {
			setWidgetLayoutResource(orgWidgetLayoutResource);
		}
	}
	
	private void refreshSummary() {
		
		int mode = PrefsUtils.getTalkingItemDefaultColorMode(getContext());
		
		String[] summaries = getContext().getResources().getStringArray(R.array.settings_talking_item_default_color_mode_entries);
		// The mode is used directly as an array index, so the entries array order must match the
		// mode constants.
		setSummary(summaries[mode]);
		
		// Only the COLOR mode uses the widget that holds colorPreviewView.
		if (mode==PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR) {
			// Relies on onBindView having stored the row and on the colour widget layout being in
			// place for this mode.
			ImageView colorPreviewView = (ImageView)view.findViewById(R.id.colorPreviewView);
			colorPreviewView.setImageDrawable(
					new ColorDrawable(
							ColorUtils.getColorForIndex(getContext(), PrefsUtils.getTalkingItemDefaultColor((getContext())))));
		}
	}

	@Override
	public void onSelectColorPreviewClicked() {
		
		// Closes the mode picker so only the colour grid is showing.
		if (dialog!=null) {
			dialog.dismiss();
		}
		
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling reopens the mode picker with lastChoosenColor, the colour it showed
				// before.
				showDefaultColorModePickerDialog();
			}
		};

		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), onCancelListener) {
			@Override
			public void onColorIndexPicked(int colorIndex) {
				// The picked index becomes lastChoosenColor and seeds the reopened mode picker;
				// nothing is written to prefs here.
				SettingsTalkingItemDefaultColorModePreference.this.showDefaultColorModePickerDialog(colorIndex);
			}
		};
		
		colorPickerDialog.show();
	}
	
}
