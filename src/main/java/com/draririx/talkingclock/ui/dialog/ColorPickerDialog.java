/*
 * Shows a grid of colour swatches, one per index known to ColorUtils, and reports the tapped
 * cell's position to the subclass's onColorIndexPicked as a colour index before closing. Back or a
 * touch outside cancels and reaches the listener passed in, and no index is reported.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ColorUtils;

public abstract class ColorPickerDialog extends Dialog {

    public abstract void onColorIndexPicked(int colorIndex);


    public ColorPickerDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {
        super(context);
        setTitle(R.string.add_talking_period_select_color);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(onCancelListener);

        // AUTO_FIT fits as many columns of the swatch size as the width allows, and
        // STRETCH_COLUMN_WIDTH spreads the leftover width over them; a spacing of
        // Utils.getPixels(context, 1) on both axes leaves thin gaps between swatches.
        GridView gridView = new GridView(context);

        gridView.setVerticalSpacing(Utils.getPixels(getContext(), 1));
        gridView.setHorizontalSpacing(Utils.getPixels(getContext(), 1));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.color_grid_item_size));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setDrawSelectorOnTop(true);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position equals the colour index, because the adapter maps each
                // position straight to ColorUtils.getColorForIndex.
                onColorIndexPicked(position);
                dismiss();
            }
        });

        gridView.setAdapter(new ColorAdapter());
        setContentView(gridView);
    }


    private class ColorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ColorUtils.getUniqueColorsCount(getContext());
        }

        @Override
        public Integer getItem(int position) {
            return ColorUtils.getColorForIndex(getContext(), position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are plain views sized by the same dimension as the column width. Recycled
            // cells keep their size but still show the colour of their last position, so the
            // colour is set again on every bind.
            if (convertView == null) {
                convertView = new View(getContext());
                convertView.setMinimumWidth(getContext().getResources().getDimensionPixelSize(R.dimen.color_grid_item_size));
                convertView.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.color_grid_item_size));
            }
            convertView.setBackgroundColor(getItem(position));
            return convertView;
        }
    }


}
