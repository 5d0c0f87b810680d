/*
 * Shows one chosen entry as text with a left icon, and when tapped opens a single-choice dialog
 * that lists the entries with icons and optional descriptions. setup must run before anything
 * else: it binds the TextView, loads parallel string, description and icon arrays from resources,
 * and builds positionsMapping as the identity list of indices. positionsMapping turns dialog rows
 * into indices of those arrays, so removing items from it hides entries without shifting the
 * arrays. A pick is translated through the mapping, offered to the optional listener, and stored
 * with setSelection only if there is no listener or the listener returns true.
 */
package com.draririx.talkingclock.ui.view.generic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draririx.talkingclock.lib.R;

import java.util.ArrayList;
import java.util.List;

public class AddTalkinPeriodCustomSpinner extends LinearLayout implements View.OnClickListener{
	private TextView textView;
	/**
	 * Index into entriesArray and iconsArray, not a dialog row; it is 0 until setSelection is
	 * called.
	 */
	private int selection;	
	
	/**
	 * Parallel arrays indexed by entry position; iconsArray needs an item for every entry that can
	 * be shown.
	 */
	private String[] entriesArray;
	private String[] entriesDescArray;
	private int[] iconsArray;
	
	//in case we need to exclude some of the items
	private List<Integer> positionsMapping;
	
	/**
	 * String resource used as the dialog title.
	 */
	private int dialogTitleResId;
		
	public AddTalkinPeriodCustomSpinner(Context context) {
		super(context);
		init();
	}	

	public AddTalkinPeriodCustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){	
		// The whole layout, not only the text view, opens the dialog.
		setOnClickListener(this);
	}
	
	public void setup(int textViewResId, int dialogTitleResId, int entriesArrayResId, int iconsArrayResId){
		// Passing -1 fails the > 0 check in the five-argument form, so no description array is
		// loaded.
		setup(textViewResId, dialogTitleResId, entriesArrayResId, -1, iconsArrayResId);
	}
	
	public void setup(int textViewResId, int dialogTitleResId, int entriesArrayResId, int entriesDescArrayResId, int iconsArrayResId){
		textView = (TextView) findViewById(textViewResId);
		this.dialogTitleResId = dialogTitleResId;
		this.entriesArray = getResources().getStringArray(entriesArrayResId);
		// An id of 0 or below means no descriptions: entriesDescArray stays null and dialog rows
		// hide their description line.
		this.entriesDescArray = entriesDescArrayResId > 0 ? getResources().getStringArray(entriesDescArrayResId) : null;
		// A typed array is used so that each item's drawable resource id can be read; an item with
		// no resource gives 0.
		TypedArray iconsTypedArray = getResources().obtainTypedArray(iconsArrayResId);		
		this.iconsArray = new int[iconsTypedArray.length()];
		for(int i=0;i<iconsTypedArray.length();i++){
			this.iconsArray[i] = iconsTypedArray.getResourceId(i, 0);
		}
		// The ids are copied out before recycling because the typed array cannot be read
		// afterwards.
		iconsTypedArray.recycle();
		// Starts as 0,1,...,n-1 so row i maps to entry i; calling setup again drops any
		// exclusions.
		positionsMapping = new ArrayList<Integer>(entriesArray.length);
		for(int i=0;i<entriesArray.length;i++){
			positionsMapping.add(i);
		}
	}	
	
	/**
	 * Sets one entry's description; with no loaded array, an empty one sized to entriesArray is
	 * created and the other entries stay null, hiding their descriptions. position must be below
	 * entriesArray.length.
	 */
	public void setupCustomDescription(int position, String description){
		if(entriesDescArray == null){
			entriesDescArray = new String[entriesArray.length];
		}
		entriesDescArray[position] = description;
	}
	
	public void excludeItem(int excludedPosition){
		// List.remove(int) removes by index within the mapping: with [0,1,2,3], excludeItem(1)
		// leaves [0,2,3], and a second excludeItem(1) removes entry 2, giving [0,3].
		positionsMapping.remove(excludedPosition);
	}
	
	public void setSelection(int selection){
		this.selection = selection;
		refreshTextView();
	}
	
	public int getSelection(){
		return selection;
	}
	
	private void refreshTextView(){
		// Null until setup runs or when the id is not in this layout; then only the field changes.
		if(textView != null){
			textView.setText(entriesArray[selection]);
			textView.setCompoundDrawablesWithIntrinsicBounds(iconsArray[selection], 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		
		builder.setTitle(dialogTitleResId);
		
		builder.setSingleChoiceItems(new SpinnerDialogAdapter(), selection, new AlertDialog.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is a dialog row; with mapping [0,2,3], row 1 becomes entry 2.
				int mappedPosition = positionsMapping.get(which);
				// With no listener the pick is always kept; a listener returning false leaves the
				// selection and text unchanged, but the dialog still closes.
				if(onItemSelectedListener == null || onItemSelectedListener.onItemSelected(AddTalkinPeriodCustomSpinner.this, mappedPosition)){
					setSelection(mappedPosition);	
				}				
				dialog.dismiss();
			}});
		
		builder.show();
	}
	
	/**
	 * Feeds the dialog from positionsMapping, so the row count skips excluded entries and getItem
	 * and getItemId return entry indices.
	 */
	private class SpinnerDialogAdapter extends BaseAdapter{
		@Override
		public int getCount() {			
			return positionsMapping.size();
		}

		@Override
		public Integer getItem(int position) {
			return positionsMapping.get(position);
		}

		@Override
		public long getItemId(int position) {
			return positionsMapping.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Reused views have every field overwritten below, so no earlier row's content
				// remains.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.icon_title_description_dialog_spinner_item_checkable, null);
			}
			
			ImageView iconView = (ImageView) convertView.findViewById(R.id.iconView);
			TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
			TextView descriptionView = (TextView) convertView.findViewById(R.id.descriptionView);
			CompoundButton radioButton = (CompoundButton)convertView.findViewById(R.id.radioButton);
			
			int mappedPosition = positionsMapping.get(position);
			iconView.setImageResource(iconsArray[mappedPosition]);
			titleView.setText(entriesArray[mappedPosition]);
			descriptionView.setText(entriesDescArray != null ? entriesDescArray[mappedPosition] : null);
			// A null or empty description collapses the line.
			descriptionView.setVisibility(TextUtils.isEmpty(descriptionView.getText()) ? View.GONE : View.VISIBLE);
			// Compares entry indices, so the current choice stays checked even after exclusions
			// shift the rows.
			radioButton.setChecked(mappedPosition == selection ? true : false);
			return convertView;
		}		
	}
	
	public static interface OnItemSelectedListener{
		/**
		 * Called when user selects an item
		 * @param position
		 * @return True to save user selection or false to remain with the old one
		 */
		public boolean onItemSelected(AddTalkinPeriodCustomSpinner spinner, int position);
	}
	
	/**
	 * Optional; null means every pick is applied.
	 */
	private OnItemSelectedListener onItemSelectedListener;
	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}
}
