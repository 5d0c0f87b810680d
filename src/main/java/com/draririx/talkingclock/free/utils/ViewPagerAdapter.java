/*
 * Inflates one page for each Pager entry, fills its images and texts from that entry, and wires
 * two buttons that open the store listing of the entry's pro and free packages. Pages are plain
 * views, added to the container when instantiated and removed when destroyed, so each view is also
 * its own page key.
 */
package com.draririx.talkingclock.free.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draririx.talkingclock.free.R;
import com.draririx.talkingclock.free.model.Pager;

import java.util.List;

/**
 * One page per promoted app, with buttons opening the store page of its pro or free version.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<Pager> pagers;

	public ViewPagerAdapter(Context context, List<Pager> pagers) {
		this.context = context;
		this.pagers = pagers;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Pager pager = pagers.get(position);
		// Inflates with attachToRoot false so the layout params come from the container; the view
		// itself is added at the end.
		View view = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
		((ImageView) view.findViewById(R.id.mainImage)).setImageResource(pager.getMainImage());
		((TextView) view.findViewById(R.id.description)).setText(pager.getDescription());
		((ImageView) view.findViewById(R.id.proIcon)).setImageResource(pager.getProAppIcon());
		((TextView) view.findViewById(R.id.proName)).setText(pager.getProAppName());
		((TextView) view.findViewById(R.id.proPrice)).setText(pager.getProAppPrice());
		((ImageView) view.findViewById(R.id.freeIcon)).setImageResource(pager.getFreeAppIcon());
		((TextView) view.findViewById(R.id.freeName)).setText(pager.getFreeAppName());
		setStoreButton(view.findViewById(R.id.getProButton), pager.isProVersion(), pager.getProAppPackageName());
		setStoreButton(view.findViewById(R.id.getFreeButton), pager.isFreeVersion(), pager.getFreeAppPackageName());
		container.addView(view);
		return view;
	}

	private void setStoreButton(View button, boolean shown, final String packageName) {
		// GONE also frees the hidden button's space; the click listener is set either way.
		button.setVisibility(shown ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Tries the store app's market scheme first, and falls back to the web listing
					// if no activity handles it.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
				}
			}
		});
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem added and returned.
		container.removeView((View) object);
	}
}
