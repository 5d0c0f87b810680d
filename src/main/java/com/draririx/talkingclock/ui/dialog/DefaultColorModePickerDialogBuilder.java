/*
 * Builds a list dialog of default colour modes taken from a string array, where the row position
 * doubles as the mode value stored in PrefsUtils. Tapping a row clears the first-time flag, saves
 * the colour index when the colour mode is picked, saves the mode and then forwards the tap to the
 * optional listener. The adapter marks the stored mode with a radio button. In the colour row
 * only, it also shows a swatch of the chosen colour that reports taps through the second listener.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;

public class DefaultColorModePickerDialogBuilder {

    /**
     * Called when the swatch in the colour row is tapped, so the caller can offer another colour.
     */
    public static interface OnSelectColorPreviewClickedListener {
        public void onSelectColorPreviewClicked();
    };

    /**
     * choosenColor is a colour index: it is drawn through ColorUtils.getColorForIndex and stored
     * as the default colour when the colour mode is picked. Setting cancelable to false stops back
     * from closing the dialog without a choice.
     */
    public static Dialog createNew(final Context context,
                                   final int choosenColor,
                                   boolean isFromSettings,
                                   boolean cancelable,
                                   final DialogInterface.OnClickListener onItemClickListener,
                                   final OnSelectColorPreviewClickedListener onSelectColorPreviewClickedListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.settings_talking_item_default_color_mode_title);
        builder.setAdapter(new DialogItemsAdapter(context, choosenColor, onSelectColorPreviewClickedListener), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The colour is saved before the mode, and the caller's listener runs only after
                // both prefs are written, so it can read them. AlertDialog closes the dialog after
                // this item click.
                PrefsUtils.setTalkingItemDefaultColorModeFirstTime(context, false);

                // The string array order must match the mode constants, since which is the row
                // position. Only the colour row stores choosenColor; the other modes leave the
                // saved colour untouched.
                if (which == PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR) {
                    PrefsUtils.setTalkingItemDefaultColor(context, choosenColor);
                }

                PrefsUtils.setTalkingItemDefaultColorMode(context, which);
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(dialog, which);
                }
            }
        });
        builder.setCancelable(cancelable);

        return builder.create();
    }

    /**
     * Keeps the entries and the dialog inputs for the dialog's lifetime; only the stored mode is
     * read again on each getView.
     */
    private static class DialogItemsAdapter extends BaseAdapter {


        private final String[] items;
        private final Context context;
        private final int choosenColor;
        private final OnSelectColorPreviewClickedListener onSelectColorPreviewClickedListener;

        public DialogItemsAdapter(Context context, int choosenColor, OnSelectColorPreviewClickedListener onSelectColorPreviewClickedListener) {
            this.context = context;
            this.choosenColor = choosenColor;
            this.onSelectColorPreviewClickedListener = onSelectColorPreviewClickedListener;
            this.items = context.getResources().getStringArray(R.array.settings_talking_item_default_color_mode_entries);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent. Rows are reused, so each branch below sets every
                // child's state again.
                convertView = LayoutInflater.from(context).inflate(R.layout.settings_talking_item_default_color_mode_dialog_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            View separatorView = convertView.findViewById(R.id.separatorView);
            ImageView colorPreviewView = (ImageView) convertView.findViewById(R.id.colorPreviewView);
            CompoundButton radioButton = (CompoundButton) convertView.findViewById(R.id.radioButton);
            textView.setText(getItem(position));

            // Clears any listener left from a recycled row, so that only the colour row, set
            // below, reacts to swatch taps.
            colorPreviewView.setOnClickListener(null);
            colorPreviewView.setClickable(false);

            if (position == PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR) {
                separatorView.setVisibility(View.VISIBLE);
                colorPreviewView.setVisibility(View.VISIBLE);
                colorPreviewView.setImageDrawable(new ColorDrawable(ColorUtils.getColorForIndex(context, choosenColor)));


                // With no listener the swatch stays inert. Otherwise the clickable swatch takes
                // its own taps and passes them to the caller.
                if (onSelectColorPreviewClickedListener != null) {
                    colorPreviewView.setClickable(true);
                    colorPreviewView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSelectColorPreviewClickedListener.onSelectColorPreviewClicked();
                        }
                    });
                } else {
                    colorPreviewView.setBackgroundDrawable(null);
                }

            } else {
                separatorView.setVisibility(View.GONE);
                colorPreviewView.setVisibility(View.GONE);
            }


            // The mode is read from prefs on each bind, so the check mark shows the saved mode and
            // not the tapped row until a tap saves it.
            radioButton.setChecked(position == PrefsUtils.getTalkingItemDefaultColorMode(context));

            return convertView;
        }
    }
}
