/*
 * Adds advertising to the add-item screen of the free version, and only while the full version has
 * not been bought. On each opening, a stored counter picks one of three footer choices: the
 * upgrade banner, a banner that redirects to the nighttime clock app, or a regular ad banner. An
 * interstitial ad also loads, retrying twice on failure, and is shown when ready if enough time
 * has passed since the last one. onResume clears the footer once the full version is bought, and
 * onActivityResult records a successful purchase.
 */
package com.draririx.talkingclock.free.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.draririx.talkingclock.free.R;
import com.draririx.talkingclock.free.util.FreeVersionUtils;
import com.draririx.talkingclock.ui.activity.AddTalkingItemActivity;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeAddTalkingItemActivity extends AddTalkingItemActivity {

	/**
	 * Minimum gap, 10 seconds in milliseconds, between interstitials, measured against the time
	 * stored in preferences.
	 */
	private static long ADD_TIME_TRESHOLD = 10 * 1000;
	private InterstitialAd interstitial;
	/**
	 * Lets each activity instance show at most one interstitial, since onAdLoaded clears it after
	 * showing.
	 */
	private boolean shouldDisplayAdd = true;
	private AdView adView;
	private AdListener adListener;
	/**
	 * Counts reloads requested through downloadAndShowNewAd; the first load in onCreate does not
	 * count.
	 */
	private int adDownloadAttempts = 0;

	private LinearLayout addViewContainer;
	private LinearLayout buyAddFreeBanner = null;

	private View redirectBanner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!FreeVersionUtils.isFullVersionBought(getApplicationContext())) {
			shouldDisplayAdd = true;
		}
		super.onCreate(savedInstanceState);
		
		adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		buyAddFreeBanner = (LinearLayout) getLayoutInflater().inflate(R.layout.buy_add_free_banner,
				null);
		redirectBanner = getLayoutInflater().inflate(R.layout.redirect_banner_layout, null);

		buyAddFreeBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.launchUpgradeToFullVersion(FreeAddTalkingItemActivity.this);
			}
		});

		redirectBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.redirectToGPNightClockApp(FreeAddTalkingItemActivity.this);
			}
		});

		addViewContainer = (LinearLayout) findViewById(R.id.addViewContainer);

		if (!FreeVersionUtils.isFullVersionBought(getApplicationContext())) {
			// START OF ADS STUFF

			AdRequest bannerAdRequest = new AdRequest.Builder().build();

			PrefsUtils.incrementNumberOfFreeAddItemActivityOpened(getApplicationContext());
			int numberOfOpened = PrefsUtils
					.getNumberOfFreeAddItemActivityOpened(getApplicationContext());

			// Rotate between the upgrade banner, the redirect banner and a regular ad banner
			int remainder = numberOfOpened % 4;
			if (remainder == 0) {
				showBuyAddFreeBanner();
			} else if (remainder == 1
					&& !SystemUtils.getIsNighttimeClockInstalled(getApplicationContext())) {
				showRedirectBanner();
			} else {
				adView.loadAd(bannerAdRequest);
				adView.setAdListener(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						showBuyAddFreeBanner();
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						showAddsBanner();
					}
				});
			}
			// Resets the counter once it reaches 4, so the stored value stays small.
			if (numberOfOpened >= 4) {
				PrefsUtils.resetNumberOfFreeAddItemActivityOpened(this);
			}

			// Begin listening for ad events

			adListener = new AdListener() {

				public void onAdLoaded() {
					super.onAdLoaded();
					// The stored start time is updated before show(). For example, if one
					// interstitial showed at time t, a load at t+5s is skipped while one at t+11s
					// is shown.
					if (shouldDisplayAdd) {
						if (System.currentTimeMillis() - ADD_TIME_TRESHOLD > PrefsUtils
								.getFreeMainActivityStartedTime(getApplicationContext())) {
							PrefsUtils.setFreeMainActivityStartedTime(getApplicationContext(),
									System.currentTimeMillis());
							shouldDisplayAdd = false;
							interstitial.show();
						}
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				};

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

					// Trace: the initial load fails with attempts at 0 and triggers a reload (1).
					// That reload fails and triggers another (2). A third failure stops, so at
					// most three loads are made.
					if (adDownloadAttempts >= 2) {
						// already attempted to load new ad. Give up on it
					} else {
						downloadAndShowNewAd(true);
					}
				};

				@Override
				public void onAdLeftApplication() {
					// The superclass is told the user left the app only while the full version is
					// not bought.
					if (!FreeVersionUtils.isFullVersionBought(getApplicationContext())) {
						super.onAdLeftApplication();
					}
				}
			};

			// Prepare an interstitial ad
			interstitial = new InterstitialAd(this);

			// Insert the Ad Unit ID
			interstitial.setAdUnitId(this
					.getString(R.string.admob_ad_unit_id_free_interstitial_main));

			// Create a new ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);

			// Set the ad listener to the interstitial.
			interstitial.setAdListener(adListener);

			// END OF ADS STUFF
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the footer once the full version is bought, for example after a purchase made
		// from this screen.
		if (FreeVersionUtils.isFullVersionBought(getApplicationContext()) && addViewContainer != null) {
			if (addViewContainer.getChildCount() > 0) {
				addViewContainer.removeAllViews();
			}
		}
	}

	private void showBuyAddFreeBanner() {
		adView.setVisibility(View.GONE);
		// Removing the banner first means repeated calls never add it to the container twice;
		// Android rejects adding a view that already has a parent.
		addViewContainer.removeView(buyAddFreeBanner);
		addViewContainer.addView(buyAddFreeBanner);
		buyAddFreeBanner.setVisibility(View.VISIBLE);
	}

	private void showAddsBanner() {
		buyAddFreeBanner.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);
	}

	private void showRedirectBanner() {
		adView.setVisibility(View.GONE);
		addViewContainer.addView(redirectBanner);
		redirectBanner.setVisibility(View.VISIBLE);
	}

	/**
	 * Passing false restarts the attempt count and true continues it. Either way, a fresh
	 * InterstitialAd replaces the old one and reuses the same adListener.
	 */
	private void downloadAndShowNewAd(boolean isAttemptingToReDownload) {
		if (!isAttemptingToReDownload) {
			adDownloadAttempts = 0;
		}
		adDownloadAttempts++;

		if (!FreeVersionUtils.isFullVersionBought(getApplicationContext())) {
			interstitial = new InterstitialAd(this);

			// Insert the Ad Unit ID
			interstitial.setAdUnitId(this
					.getString(R.string.admob_ad_unit_id_free_interstitial_main));

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);

			interstitial.setAdListener(adListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		if (requestCode == MyApplication.BUY_ADD_FREE_REQUEST_CODE) {
			if (intent == null) {
				return;
			}

			int responseCodeFromBillingService = intent.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

			// The full version is approved only when the activity result is RESULT_OK and the
			// purchase data parses as a JSON object. A JSONException leaves the purchase state
			// unchanged.
			if (responseCode == Activity.RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					FreeVersionUtils.approveBoughtFullVersion(getApplicationContext());
				} catch (JSONException e) {
				}
			}
		}
	}

}
