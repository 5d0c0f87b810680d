/*
 * Runs the main screen's three tutorial showcases: master switch, active items and quick clock.
 * Each sets its id in the shared options, skips itself if that id is already stored as shot,
 * inserts the showcase into sv, posts a hand gesture once it is shown and cancels pending
 * runnables and clears sv when it hides. The active-items and quick-clock steps start only while
 * sv is null, so at most one of them is opened at a time and a later call starts the next
 * tutorial. The active-items step also opens the sliding menu after its gesture unless the user
 * opens it first.
 */
package com.draririx.talkingclock.ui.tutorial;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.slidingmenu.lib.SlidingMenu;

public class MainActivityTutorialHelper extends ShowcaseTutorialHelper {
    private MainActivity mainActivity;

    public MainActivityTutorialHelper(MainActivity ctx) {
        super(ctx);
        mainActivity = ctx;
    }

    /**
     * Static check for callers with no helper instance; true while the id has no stored shot flag.
     */
    public static boolean shouldShowTutorial(Context ctx, int showcaseId) {
        return !hasShot(ctx, showcaseId);
    }

    /**
     * Unlike the other two steps, this one does not wait for sv to be null before replacing it.
     */
    public void showAtMasterToggleButtonIfNeeded(final CompoundButton masterToggleButton) {
        mOptions.showcaseId = SHOWCASE_MAIN_MASTER_SWITCH;
        mOptions.noButton = true;
        if (!hasShot(mOptions)) {
            sv = ShowcaseView.insertShowcaseView(masterToggleButton, mainActivity,
                    R.string.main_showcase_master_switch_title, R.string.main_showcase_master_switch_desc, mOptions);
            final Runnable turnOnSwitchRunable = new Runnable() {
                @Override
                public void run() {
                    if (sv != null) {
                        animateGestureWithXHandOffset(0, showcaseHandYClickOffset, 0, 0);
                    }
                }
            };
            sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView) {
                    // Plays the tap gesture 1.5 seconds after the showcase appears.
                    showcaseView.postDelayed(turnOnSwitchRunable, 1500);
                }

                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                    // Cancels a gesture not yet played and clears sv so the null checks in later
                    // steps let them run.
                    showcaseView.removeCallbacks(turnOnSwitchRunable);
                    sv = null;
                }
            });
            sv.setShowcaseIndicatorScale(0.7f);
            sv.show();
        }
    }

    /**
     * Runs only if no showcase is held in sv; the step has a button, unlike the other two.
     */
    public void showAtAciveItemsTitleIfNeeded() {
        if (sv == null) {
            mOptions.showcaseId = SHOWCASE_MAIN_ACTIVE_ITEMS;
            mOptions.noButton = false;
            if (!hasShot(mOptions)) {
                sv = ShowcaseView.insertShowcaseViewWithType(0, 0, mainActivity,
                        R.string.main_showcase_active_items_title, R.string.main_showcase_active_items_desc, mOptions);
                final Runnable doClickRunable = new Runnable() {
                    @Override
                    public void run() {
                        if (sv != null) {
                            animateGestureWithXHandOffset(0, showcaseHandYClickOffset, 0, 0);
                            // Gesture at 2 s after showing, then the menu opens 3 s later, about 5
                            // s in total.
                            sv.postDelayed(openSlidingMenuRunable, 3000);
                        }
                    }
                };
                sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        if (sv != null) {
                            sv.postDelayed(doClickRunable, 2000);
                        }
                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        // Both pending runnables are removed while sv still points at the view
                        // they were posted to.
                        if (sv != null) {
                            sv.removeCallbacks(doClickRunable);
                            sv.removeCallbacks(openSlidingMenuRunable);
                        }
                        sv = null;
                    }
                });
                sv.setShowcaseIndicatorScale(0.7f);
                sv.show();
            }
        }
    }

    /**
     * Kept in a field so both the hide listener and onSlidingMenuOpened can cancel the same
     * pending open.
     */
    final Runnable openSlidingMenuRunable = new Runnable() {
        @Override
        public void run() {
            mainActivity.getSlidingMenu().showMenu();
        }
    };

    public void showAtQuickClockIfNeeded() {
        if (sv == null) {
            mOptions.showcaseId = SHOWCASE_MAIN_QUICK_CLOCK;
            mOptions.noButton = true;
            if (!hasShot(mOptions)) {
                final View quickClockButton = mainActivity.findViewById(R.id.quickClockButton);
                sv = ShowcaseView.insertShowcaseView(quickClockButton, mainActivity,
                        R.string.main_showcase_quick_clock_title, R.string.main_showcase_quick_clock_desc, mOptions);
                final Runnable clickOnQuickClockRunable = new Runnable() {
                    @Override
                    public void run() {
                        if (sv != null) {
                            animateGestureWithXHandOffset(0, showcaseHandYClickOffset, 0, 0);
                        }
                    }
                };
                sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        showcaseView.postDelayed(clickOnQuickClockRunable, 1500);
                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        showcaseView.removeCallbacks(clickOnQuickClockRunable);
                        sv = null;
                    }
                });
                sv.setShowcaseIndicatorScale(0.7f);
                sv.show();
            }
        }
    }

    /**
     * The user opened the menu, so the scheduled automatic open is dropped.
     */
    public void onSlidingMenuOpened(SlidingMenu slidingMenu) {
        if (sv != null) sv.removeCallbacks(openSlidingMenuRunable);
    }

    public void onSlidingMenuClosed(SlidingMenu slidingMenu) {
    }
}
