/*
 * Pager adapter that also listens to the action bar tabs and to the pager, so choosing a tab moves
 * the pager and swiping selects the tab. Each addTab stores a fragment class name and its
 * arguments at the next index. Fragments are built from them only when the pager asks for a page.
 * A tab's position is used as its page index, so tabs must be added in page order.
 */
package com.draririx.talkingclock.ui.adapter.generic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * Keeps the action bar tabs and the pages of a view pager in step; page i is tab i.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	private final Context context;
	private final ActionBar actionBar;
	private final ViewPager viewPager;
	private final ArrayList<String> fragmentClassNames = new ArrayList<String>();
	private final ArrayList<Bundle> fragmentArgs = new ArrayList<Bundle>();

	public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		context = activity;
		actionBar = activity.getSupportActionBar();
		viewPager = pager;
		// The adapter registers itself at construction, so pages appear as tabs are added.
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		fragmentClassNames.add(clss.getName());
		fragmentArgs.add(args);
		// The pager learns the new count before the tab is added, since adding a tab can select it
		// and move the pager to that page.
		notifyDataSetChanged();
		tab.setTabListener(this);
		actionBar.addTab(tab);
	}

	@Override
	public int getCount() {
		return fragmentClassNames.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment from the stored class name and arguments; FragmentPagerAdapter
		// calls this only for pages it has not created yet.
		return Fragment.instantiate(context, fragmentClassNames.get(position), fragmentArgs.get(position));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
