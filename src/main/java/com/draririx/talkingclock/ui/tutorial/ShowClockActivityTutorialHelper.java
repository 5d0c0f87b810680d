/*
 * Shows the start/end view showcase with a button each time it is called, without checking the
 * stored shot flag, and clears sv when it hides.
 */
package com.draririx.talkingclock.ui.tutorial;

import android.app.Activity;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.draririx.talkingclock.lib.R;

public class ShowClockActivityTutorialHelper extends ShowcaseTutorialHelper {

    public ShowClockActivityTutorialHelper(Activity ctx) {
        super(ctx);
    }

    public void showStartEndView() {
        mOptions.showcaseId = SHOWCASE_SHOW_CLOCK_QUICK_CLOCK2;
        mOptions.noButton = false;
        sv = ShowcaseView.insertShowcaseView(R.id.startEndView, mActivity, R.string.show_clock_showcase_quick_clock_title,
                R.string.show_clock_showcase_quick_clock_desc, mOptions);

        sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                // With sv null, hide, saveAndHide and onBackPressed in the base class do nothing.
                sv = null;
            }
        });
        sv.setShowcaseIndicatorScale(0.7f);
        sv.show();
    }
}
