// Stand-in for SlidingMenu's Sherlock fragment activity: not the real library; the behind view sits hidden over the content until the menu is shown.
package com.slidingmenu.lib.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingSherlockFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu menu;

    public SlidingMenu getSlidingMenu() {
        if (menu == null) menu = new SlidingMenu(this);
        return menu;
    }

    /** Inflates the menu with the activity's inflater (so its fragment tags become support fragments) and lays it over the content, hidden. */
    public void setBehindContentView(int layoutResId) {
        SlidingMenu m = getSlidingMenu();
        m.setMenu(getLayoutInflater().inflate(layoutResId, m, false));
        if (m.getParent() == null) ((ViewGroup) findViewById(android.R.id.content)).addView(m);
    }

    @Override
    public void onBackPressed() {
        if (menu != null && menu.isMenuShowing()) menu.showContent();
        else super.onBackPressed();
    }

    /** The platform would give fragment tags to its own fragment manager; they go to the support one. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return "fragment".equals(name) ? onCreateView(name, context, attrs) : super.onCreateView(parent, name, context, attrs);
    }
}
