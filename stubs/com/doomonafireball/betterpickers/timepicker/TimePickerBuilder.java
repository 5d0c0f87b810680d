// Stand-in for betterpickers' TimePickerBuilder: not the real library; it opens a plain 24-hour time picker dialog.
package com.doomonafireball.betterpickers.timepicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TimePickerBuilder {
    private FragmentManager manager;
    private Fragment target;
    private int reference;

    public TimePickerBuilder setFragmentManager(FragmentManager fm) { manager = fm; return this; }
    /**
     * The style is ignored here, while the library applies it to the picker dialog.
     */
    public TimePickerBuilder setStyleResId(int styleResId) { return this; }
    public TimePickerBuilder setReference(int ref) { reference = ref; return this; }
    public TimePickerBuilder setTargetFragment(Fragment f) { target = f; return this; }

    public void show() {
        if (manager == null) return;
        TimePickerDialogFragment d = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("reference", reference);
        d.setArguments(args);
        if (target != null) d.setTargetFragment(target, 0);
        d.show(manager, "time_dialog");
    }
}
