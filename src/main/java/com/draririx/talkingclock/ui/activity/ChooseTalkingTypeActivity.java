/*
 * Shows the choose-talking-type layout on top of the foreground-tracking base activity. onCreate
 * only calls the base and sets the content view. The six view fields are not assigned by the code
 * here.
 */
package com.draririx.talkingclock.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.generic.ActivityGoesForegroundActivity;
import com.draririx.talkingclock.ui.view.generic.AddTalkinPeriodCustomSpinner;

public class ChooseTalkingTypeActivity extends ActivityGoesForegroundActivity {

	private View talkingTypeContainer;
	private AddTalkinPeriodCustomSpinner talkingTypeSpinner;
	private CompoundButton talkingTypeTTSView;

	private View talkingTypeAdditionalContainer;
	private AddTalkinPeriodCustomSpinner talkingTypeAdditionalSpinner;
	private CompoundButton talkingTypeAdditionalWhenView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_talking_type_activity);
	}

}
