/*
 * Shows the time-graph tutorial showcase, without a button, once the posted runnable runs on the
 * view's message queue rather than at call time, and keeps the showcase in sv so the base class's
 * hide and back handling can reach it.
 */
package com.draririx.talkingclock.ui.tutorial;

import android.app.Activity;
import android.view.View;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.draririx.talkingclock.lib.R;

public class AddTalkingItemActivityTutorialHelper extends ShowcaseTutorialHelper {

    public AddTalkingItemActivityTutorialHelper(Activity ctx) {
        super(ctx);
    }

    public void showAtTimeGraphView(final View timeGraphView) {
        timeGraphView.post(new Runnable() {
            @Override
            public void run() {
                mOptions.showcaseId = SHOWCASE_ADD_TALKING_ITEM_TIME_GRAPH_VIEW;
                mOptions.noButton = true;
                sv = ShowcaseView.insertShowcaseView(timeGraphView, mActivity, R.string.add_talking_item_showcase_time_graph_title,
                        R.string.add_talking_item_showcase_time_graph_desc, mOptions);
                sv.setShowcaseIndicatorScale(0.7f);
                sv.show();
            }
        });

    }
}
