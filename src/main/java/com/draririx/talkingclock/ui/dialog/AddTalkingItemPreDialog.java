/*
 * A dialog with two tappable areas, manual and automatic, that tells the subclass which one was
 * chosen and then closes itself.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.draririx.talkingclock.lib.R;

public abstract class AddTalkingItemPreDialog extends Dialog {
    /**
     * True means the manual area was tapped and false the automatic one; the callback runs before
     * dismiss, while the dialog is still showing.
     */
    public abstract void onShowAddTalkingItemActivityClicked(boolean isManual);

    public AddTalkingItemPreDialog(Context context) {
        super(context);
        setTitle(R.string.add_talking_item_pre_dialog_title);
        setContentView(R.layout.add_talking_item_pre_dialog);
        View manualContainer = findViewById(R.id.manualContainer);
        View autoContainer = findViewById(R.id.autoContainer);

        manualContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowAddTalkingItemActivityClicked(true);
                dismiss();
            }
        });

        autoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowAddTalkingItemActivityClicked(false);
                dismiss();
            }
        });

    }

}
