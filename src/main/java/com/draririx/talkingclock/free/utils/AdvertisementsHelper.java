/*
 * Builds Pager models that promote related apps, each with a pro and a free package. Each getter
 * checks both packages with the PackageManager and resolves display strings through the stored
 * Context. It returns null when the pro package is present, otherwise a Pager with image,
 * description, icons, two not-installed flags, names, price and both package names. The getters
 * share only the Context and the constants below, so they can be called in any order.
 */
package com.draririx.talkingclock.free.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.draririx.talkingclock.free.R;
import com.draririx.talkingclock.free.model.Pager;

public class AdvertisementsHelper {
	
	/**
	 * Used both for string lookups and for package checks, and held for the helper's lifetime.
	 */
	private Context context;
	
	/**
	 * Package names checked by isApplicationInstalled and also passed into the Pager, grouped per
	 * product as pro then free.
	 */
	private static final String nightClockProPackageName = "com.draririx.nightclockpro";
	private static final String nightClockFreePackageName = "com.draririx.nightclock";
	
	private static final String paperSoccerProPackageName = "com.draririx.PaperSoccer";
	private static final String paperSoccerFreePackageName = "com.draririx.PaperSoccerFree";

	private static final String talkingClockProPackageName = "com.draririx.talkingclock";
	private static final String talkingClockFreePackageName = "com.draririx.talkingclock.free";
	
	private static final String talkingCalendarProPackageName = "com.draririx.talkingcalendarpro";
	private static final String talkingCalendarFreePackageName = "com.draririx.talkingcalendarfree";
	
	/**
	 * Resource ids per product: pro icon, name and price; free icon and name; then a main image
	 * and description. Names and price are resolved to strings at call time, while images and
	 * description go into the Pager as raw ids.
	 */
	private static final int nightClockProIcon = R.drawable.ic_nighttime_speaking_pro;
	private static final int nighClockProAppName = R.string.nightclock_pro_app_name;
	private static final int nightClockProPrice = R.string.nightclock_pro_price;
	
	/**
	 * The free icon reuses the pro drawable here, as it does for paper soccer and talking
	 * calendar; only talking clock has a separate free icon.
	 */
	private static final int nightClockFreeIcon = R.drawable.ic_nighttime_speaking_pro;
	private static final int nighClockFreeAppName = R.string.nightclock_free_app_name;

	private static final int nightClockMainImage = R.drawable.img_nighttime_speaking_pro;
	private static final int nightClockDescription = R.string.nightclock_desc;
	
	
	private static final int paperSoccerProIcon = R.drawable.ic_paper_soccer;
	private static final int paperSoccerProAppName = R.string.papersoccer_pro_app_name;
	private static final int paperSoccerProPrice = R.string.papersoccer_pro_price;
	
	private static final int paperSoccerFreeIcon = R.drawable.ic_paper_soccer;
	private static final int paperSoccerFreeAppName = R.string.papersoccer_free_app_name;

	private static final int paperSoccerMainImage = R.drawable.img_paper_soccer;
	private static final int paperSoccerDescription = R.string.papersoccer_desc;
	
	
	private static final int talkingClockProIcon = R.drawable.ic_talking_clock_pro;
	private static final int talkingClockProAppName = R.string.talkingclock_pro_app_name;
	private static final int talkingClockProPrice = R.string.talkingclock_pro_price;
	
	private static final int talkingClockFreeIcon = R.drawable.ic_talking_clock_free;
	private static final int talkingClockFreeAppName = R.string.talkingclock_free_app_name;

	private static final int talkingClockMainImage = R.drawable.img_talking_clock_pro;
	private static final int talkingClockDescription = R.string.talkingclock_desc;
	
	
	private static final int talkingCalendarProIcon = R.drawable.ic_talking_calendar;
	private static final int talkingCalendarProAppName = R.string.talkingcalendar_pro_app_name;
	private static final int talkingCalendarProPrice = R.string.talkingcalendar_pro_price;
	
	private static final int talkingCalendarFreeIcon = R.drawable.ic_talking_calendar;
	private static final int talkingCalendarFreeAppName = R.string.talkingcalendar_free_app_name;

	private static final int talkingCalendarMainImage = R.drawable.img_talking_calendar;
	private static final int talkingCalendarDescription = R.string.talkingcalendar_desc;
	
	public AdvertisementsHelper(Context context) {
		this.context = context;
	}
	
	public Pager getNightClockPager()  {
		
		// Both checks run before the early return, so even a null result has already cost two
		// PackageManager lookups and three resource reads.
		boolean isNightClockProInstalled = isApplicationInstalled(nightClockProPackageName);
		boolean isNightClockFreeInstalled = isApplicationInstalled(nightClockFreePackageName);
		
		String nightClockFreeAppName = context.getString(nighClockFreeAppName);
		String nightClockProAppName = context.getString(nighClockProAppName);
		String nightClockProPrice = context.getString(AdvertisementsHelper.nightClockProPrice);
		
		// An installed pro version suppresses the page, so callers must handle null.
		if (isNightClockProInstalled) {
			return null;
		} else  {
			// This branch runs only when pro is absent, so the first flag is always true here; the
			// second is true only when the free app is also absent. The free package name is
			// passed before the pro one.
			return new Pager(
					nightClockMainImage,
					nightClockDescription,
					nightClockProIcon,
					nightClockFreeIcon,
					!isNightClockProInstalled,
					!isNightClockFreeInstalled,
					nightClockFreeAppName,
					nightClockProAppName,
					nightClockProPrice,
					nightClockFreePackageName,
					nightClockProPackageName);
		}
	}
	
	/**
	 * Same flow as getNightClockPager, using the paper soccer packages and resources.
	 */
	public Pager getPaperSoccerPager()  {
		
		boolean isPaperSoccerProInstalled = isApplicationInstalled(paperSoccerProPackageName);
		boolean isPaperSoccerFreeInstalled = isApplicationInstalled(paperSoccerFreePackageName);
		
		String paperSoccerFreeAppName = context.getString(AdvertisementsHelper.paperSoccerFreeAppName);
		String paperSoccerProAppName = context.getString(AdvertisementsHelper.paperSoccerProAppName);
		String paperSoccerProPrice = context.getString(AdvertisementsHelper.paperSoccerProPrice);
		
		if (isPaperSoccerProInstalled) {
			return null;
		} else {
			return new Pager(
					paperSoccerMainImage,
					paperSoccerDescription,
					paperSoccerProIcon,
					paperSoccerFreeIcon,
					!isPaperSoccerProInstalled,
					!isPaperSoccerFreeInstalled,
					paperSoccerFreeAppName,
					paperSoccerProAppName,
					paperSoccerProPrice,
					paperSoccerFreePackageName,
					paperSoccerProPackageName);
		}
	}
	
	/**
	 * Same rules as the other pages.
	 */
	public Pager getTalkingClockPager()  {
		
		boolean isTalkingClockProInstalled = isApplicationInstalled(talkingClockProPackageName);
		boolean isTalkingClockFreeInstalled = isApplicationInstalled(talkingClockFreePackageName);
		
		String talkingClockFreeAppName = context.getString(AdvertisementsHelper.talkingClockFreeAppName);
		String talkingClockProAppName = context.getString(AdvertisementsHelper.talkingClockProAppName);
		String talkingClockProPrice = context.getString(AdvertisementsHelper.talkingClockProPrice);
		
		// As with the other pages, the pro package being present yields null.
		if (isTalkingClockProInstalled) {
			return null;
		} else  {
			return new Pager(
					talkingClockMainImage,
					talkingClockDescription,
					talkingClockProIcon,
					talkingClockFreeIcon,
					!isTalkingClockProInstalled,
					!isTalkingClockFreeInstalled,
					talkingClockFreeAppName,
					talkingClockProAppName,
					talkingClockProPrice,
					talkingClockFreePackageName,
					talkingClockProPackageName);
		}
	}
	
	/**
	 * Same flow as getNightClockPager, using the talking calendar packages and resources.
	 */
	public Pager getTalkingCalendarPager()  {
		
		boolean isTalkingCalendarProInstalled = isApplicationInstalled(talkingCalendarProPackageName);
		boolean isTalkingCalendarFreeInstalled = isApplicationInstalled(talkingCalendarFreePackageName);
		
		String talkingCalendarFreeAppName = context.getString(AdvertisementsHelper.talkingCalendarFreeAppName);
		String talkingCalendarProAppName = context.getString(AdvertisementsHelper.talkingCalendarProAppName);
		String talkingCalendarProPrice = context.getString(AdvertisementsHelper.talkingCalendarProPrice);
		
		if (isTalkingCalendarProInstalled) {
			return null;
		} else  {
			return new Pager(
					talkingCalendarMainImage,
					talkingCalendarDescription,
					talkingCalendarProIcon,
					talkingCalendarFreeIcon,
					!isTalkingCalendarProInstalled,
					!isTalkingCalendarFreeInstalled,
					talkingCalendarFreeAppName,
					talkingCalendarProAppName,
					talkingCalendarProPrice,
					talkingCalendarFreePackageName,
					talkingCalendarProPackageName);
		}
	}

	/**
	 * Reports any package the PackageManager can resolve as installed. Only NameNotFoundException
	 * maps to false; other exceptions propagate to the caller.
	 */
	private boolean isApplicationInstalled(String packageName) {
		
		// Starts true so a successful lookup needs no assignment; the catch block is the only path
		// to false.
		boolean installed = true;
		
		PackageManager pm = context.getPackageManager();
		try {
			// The returned PackageInfo is discarded; only whether the lookup throws matters.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		
		return installed;
	}
	
}
