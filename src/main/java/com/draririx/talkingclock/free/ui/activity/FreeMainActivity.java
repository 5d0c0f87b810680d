/*
 * Adds the free variant's ads and upgrade prompts to the shared main screen. It shows an
 * interstitial ad when the user comes back from the background, and a bottom slot that rotates
 * between a banner ad, a buy-full-version banner and a redirect banner. It also opens a
 * full-screen other-apps dialog at most every 15 minutes, and binds to the Google Play in-app
 * billing service so an already-owned full version is recorded. onCreate builds the interstitial
 * and its listener before the parent's onCreate, and fills the banner slot after it. Most of this
 * is skipped once FreeVersionUtils reports the full version bought.
 */
package com.draririx.talkingclock.free.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.draririx.talkingclock.free.R;
import com.draririx.talkingclock.free.model.Pager;
import com.draririx.talkingclock.free.util.FreeVersionUtils;
import com.draririx.talkingclock.free.utils.AdvertisementsHelper;
import com.draririx.talkingclock.free.utils.ViewPagerAdapter;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.tutorial.MainActivityTutorialHelper;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FreeMainActivity extends MainActivity {

  private static final long MILLIS_IN_SECOND = 1000L;
  /**
   * Used by isTimeToShowOtherAppsDialog to turn a millisecond gap into whole minutes.
   */
  private static final long MILLIS_IN_MINUTE = MILLIS_IN_SECOND * 60;


  // MC DEV HASH
  private static String MC_DEV_HASH = "YOUR_MC_DEV_HASH";
  private AdView adView;
  /**
   * Starts at -1 and is not assigned in this class; only getAppStartedTime reads it.
   */
  private long appStartedTime = -1;
  private InterstitialAd interstitial;
  private AdListener interestialAdListener;
  private ViewGroup addViewContainer;
  /**
   * True while the interstitial is open or after the user left the app through it, so onResume
   * will not show another one on top.
   */
  private boolean addOpened = false;
  /**
   * Millisecond time of the last interstitial close; 0 until the first close, so the 3000 ms gap
   * check in onResume passes at first.
   */
  private double addClosedTime = 0;
  private ServiceConnection mServiceConn = null;
  /**
   * Static so MyFreeApplication.launchUpgradeToFullVersionLocal can reach it; it is null until the
   * service connects and again after a disconnect.
   */
  protected static IInAppBillingService mService = null;
  private View buyAddFreeBanner;
  private View redirectBanner;
  private AdvertisementsHelper advertisementsHelper;
  private Dialog otherAppsDialog = null;
  /**
   * Counts interstitial reloads after load failures; the failure handler retries only while this
   * is below 2.
   */
  private int adDownloadAttempts = 0;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.e("FreeMainActivity", "onCreate");
    if (!FreeVersionUtils.isFullVersionBought(getApplicationContext())) {
      PrefsUtils.setIsFreeAppInBg(getApplicationContext(), false);

      // The other-apps dialog is built only when the master switch tutorial is not due.
      boolean tutorialShown = MainActivityTutorialHelper.shouldShowTutorial(this, MainActivityTutorialHelper.SHOWCASE_MAIN_MASTER_SWITCH);

      if (!tutorialShown) {
        // The helper is created only here, and loadOtherAppsDialog reads the pages from it.
        advertisementsHelper = new AdvertisementsHelper(getApplicationContext());
        loadOtherAppsDialog();
      }

    }

    // The listener must exist before it is attached to the interstitial below.
    createIntestitialAdListener();

    interstitial = new InterstitialAd(FreeMainActivity.this);
    interstitial.setAdUnitId(getString(R.string.admob_ad_unit_id_free_interstitial_main));
    interstitial.setAdListener(interestialAdListener);
    interstitial.loadAd(new AdRequest.Builder().build());

    // The view lookups below need the inherited layout in place, so they come after the parent's
    // onCreate.
    super.onCreate(savedInstanceState);
    adView = (AdView) findViewById(R.id.adView);
    // Both banners are inflated with no parent; only the show methods attach them to
    // addViewContainer.
    redirectBanner = getLayoutInflater().inflate(R.layout.redirect_banner_layout, null);
    buyAddFreeBanner = getLayoutInflater().inflate(R.layout.buy_add_free_banner, null);
    addViewContainer = (ViewGroup) findViewById(R.id.addViewContainer);
    // All candidate views start hidden, and each show method makes exactly one visible.
    adView.setVisibility(View.GONE);
    redirectBanner.setVisibility(View.GONE);

    if (!FreeVersionUtils.isFullVersionBought(getApplicationContext())) {

      buyAddFreeBanner.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MyApplication.launchUpgradeToFullVersion(FreeMainActivity.this);

        }
      });

      redirectBanner.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MyApplication.redirectToGPNightClockApp(FreeMainActivity.this);
        }
      });


      AdRequest bannerAdRequest = new AdRequest.Builder().build();
      adView.loadAd(bannerAdRequest);

      // Once connected, this asks for owned in-app items with billing API version 3. A
      // RESPONSE_CODE of 0 means success, and any owned SKU equal to the full-version product id
      // marks the full version bought.
      mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
          mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          mService = IInAppBillingService.Stub.asInterface(service);
          try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
              ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
              ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
              ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
              String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

              // The SKU and purchase-data lists are parallel and indexed by i; only the SKU
              // decides the result.
              for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = null;
                if (purchaseDataList != null) {
                  purchaseData = purchaseDataList.get(i);
                }

                if (ownedSkus != null) {
                  String sku = ownedSkus.get(i);
                  if (sku.equals(MyFreeApplication.BUY_FULL_VERSION_PRODUCT_ID)) {
                    FreeVersionUtils.approveBoughtFullVersion(getApplicationContext());
                  }
                }

              }

            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      };

      // The counter is incremented before it is read, so the first launch sees 1 and gets an
      // ad-backed mode.
      PrefsUtils.incrementNumberOfFreeMainActivityOpened(getApplicationContext());
      int timesStarted = PrefsUtils.getNumberOfFreeMainctivityOpened(getApplicationContext());

      // cycles through four banner modes
      int rem = timesStarted % 4;

      // rem 0 shows the buy banner at once. rem 2 shows the redirect banner unless the other app
      // is installed, and then it acts like rem 1 and 3. Those modes wait for the banner ad: it is
      // shown on load, and the buy banner replaces it on failure. Example: a counter of 6 gives
      // rem 2.
      if (rem == 0) {
        showBuyAddFreeBanner();
      } else if (rem == 2) {
        if (SystemUtils.getIsNighttimeClockInstalled(getApplicationContext())) {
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
        } else {
          showRedirectBanner();
        }
      } else {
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

      // The reset happens once the counter reaches 4. Example: a counter of 3 becomes 4 here, rem
      // 0 shows the buy banner, and then the counter is reset.
      if (timesStarted >= 4) {
        PrefsUtils.resetNumberOfFreeMainActivityOpened(FreeMainActivity.this);
      }
    }

    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // setPackage makes the intent explicit, which bindService requires on Android 5.0 and later.
    serviceIntent.setPackage("com.android.vending");
    if (!FreeVersionUtils.isFullVersionBought(getApplicationContext()))
      bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
  }


  @Override
  protected void onResume() {
    super.onResume();

    // These run on every resume, for both free and bought versions.
    PrefsUtils.setFreeMainActivityStartedTime(getApplicationContext(), System.currentTimeMillis());
    PrefsUtils.incrementNumberOfFreeAppOpenings(getApplicationContext());

    if (!FreeVersionUtils.isFullVersionBought(getApplicationContext())) {
      double curTime = System.currentTimeMillis();
      double timeDiff = curTime - addClosedTime;

      // An ad shows only after a return from the background, with no ad open and more than 3000 ms
      // since the last close. Example: an ad closed at t and a resume at t+1500 gives no new ad.
      if (PrefsUtils.getWasFreeAppInBg(getApplicationContext()) && !addOpened &&
          timeDiff > 3000) {
        if (interstitial != null) {
          if (interstitial.isLoaded()) {
            interstitial.show();
          }
        }

        // Each qualifying return also advances the banner rotation counter used in onCreate.
        PrefsUtils.incrementNumberOfFreeMainActivityOpened(FreeMainActivity.this);
      }
    } else {
      // removes add view
      if (addViewContainer != null) {
        if (addViewContainer.getChildCount() > 0) {
          addViewContainer.removeAllViews();
        }
      }
    }

  }

  @Override
  public void onPause() {
    super.onPause();
  }


  /**
   * One listener is shared by every InterstitialAd this class creates, so its field updates hold
   * across the replaced instances.
   */
  private void createIntestitialAdListener() {
    interestialAdListener = new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        addOpened = true;
        // Clears the background flag so the resume after closing the ad does not count as a return
        // from the background.
        PrefsUtils.setIsFreeAppInBg(getApplicationContext(), false);
      }

      @Override
      public void onAdClosed() {
        super.onAdClosed();
        addClosedTime = System.currentTimeMillis();
        addOpened = false;

        // Loads the next ad into the same instance so the next qualifying resume can show it.
        interstitial.loadAd(new AdRequest.Builder().build());
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        // if did not open an advertisement
        if (!addOpened && adDownloadAttempts < 2) {
          downloadAndShowNewAd(true);
        }

      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
        // Leaving the app through the ad counts as opened, so the resume that follows shows no
        // interstitial.
        addOpened = true;
      }
    };
  }

  /**
   * Every show method detaches all three views first, because a View that already has a parent
   * cannot be added to another ViewGroup. The container then holds only one of them.
   */
  private void showBuyAddFreeBanner() {
    adView.setVisibility(View.GONE);
    removeAdViews();
    addViewContainer.addView(buyAddFreeBanner);
    buyAddFreeBanner.setVisibility(View.VISIBLE);
  }

  private void showAddsBanner() {
    buyAddFreeBanner.setVisibility(View.GONE);
    removeAdViews();

    addViewContainer.addView(adView);
    adView.setVisibility(View.VISIBLE);
  }

  private void showRedirectBanner() {
    adView.setVisibility(View.GONE);
    removeAdViews();
    addViewContainer.addView(redirectBanner);
    redirectBanner.setVisibility(View.VISIBLE);
  }

  /**
   * Detaches each view from whatever parent it has, including the adView's place in the inflated
   * layout.
   */
  private void removeAdViews() {
    if (buyAddFreeBanner.getParent() != null) {
      ((ViewGroup) buyAddFreeBanner.getParent()).removeView(buyAddFreeBanner);
    }

    if (adView.getParent() != null) {
      ((ViewGroup) adView.getParent()).removeView(adView);
    }

    if (redirectBanner.getParent() != null) {
      ((ViewGroup) redirectBanner.getParent()).removeView(redirectBanner);
    }
  }

  private boolean isTimeToShowOtherAppsDialog() {
    long lastTime = PrefsUtils.getLastOtherAppsDialogShowTime(getApplicationContext());
    long currentTime = System.currentTimeMillis();

    // A stored 0 means the dialog was never shown. The gap uses integer division, so 14 minutes 59
    // seconds gives 14 and returns false.
    return (lastTime == 0) || (((currentTime - lastTime) / MILLIS_IN_MINUTE) >= 15);

  }

  private void loadOtherAppsDialog() {

    // Skips all of this while an earlier dialog is still on screen.
    if (otherAppsDialog == null || !otherAppsDialog.isShowing()) {
      if (isTimeToShowOtherAppsDialog()) {
        otherAppsDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        otherAppsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        otherAppsDialog.setContentView(R.layout.pager_layout);

        List<Pager> pagers = new ArrayList<Pager>();
        Pager tmpPager;

        // Each of the four helper getters may return null, and only non-null pages are added.
        tmpPager = advertisementsHelper.getNightClockPager();
        if (tmpPager != null) {
          pagers.add(tmpPager);
        }
        tmpPager = advertisementsHelper.getPaperSoccerPager();
        if (tmpPager != null) {
          pagers.add(tmpPager);
        }
        tmpPager = advertisementsHelper.getTalkingClockPager();
        if (tmpPager != null) {
          pagers.add(tmpPager);
        }

        tmpPager = advertisementsHelper.getTalkingCalendarPager();
        if (tmpPager != null) {
          pagers.add(tmpPager);
        }

        // With no pages, the dialog is neither shown nor stamped, so the next onCreate checks
        // again.
        if (pagers.size() != 0) {
          // The page order is random on every display.
          Collections.shuffle(pagers);

          ViewPagerAdapter adapter = new ViewPagerAdapter(this, pagers);
          ViewPager viewPager = (ViewPager) otherAppsDialog.findViewById(R.id.pager);
          viewPager.setAdapter(adapter);

          PrefsUtils.setLastOtherAppsDialogShowTime(getApplicationContext(), System.currentTimeMillis());
          otherAppsDialog.show();
        }

      }
    }

  }

  /**
   * Expects loadOtherAppsDialog to have created the dialog already.
   */
  public void closeDialogClicked(View v) {
    otherAppsDialog.cancel();
  }

  /**
   * false resets the attempt count and true keeps counting. Either way a new InterstitialAd
   * replaces the field and reuses the shared listener.
   */
  private void downloadAndShowNewAd(boolean isError) {
    Log.v("ADS", "downloadAndShowNewAd");

    if (!isError) {
      adDownloadAttempts = 0;
    }

    adDownloadAttempts++;

    interstitial = new InterstitialAd(FreeMainActivity.this);
    interstitial.setAdUnitId(getString(R.string.admob_ad_unit_id_free_interstitial_main));
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitial.setAdListener(interestialAdListener);
    interstitial.loadAd(adRequest);
  }

  public long getAppStartedTime() {
    return appStartedTime;
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // mServiceConn is set only on the free path, so the unbind is skipped when nothing was bound.
    // Exceptions from unbindService are caught and printed.
    if (mServiceConn != null) {
      try {
        unbindService(mServiceConn);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The purchase flow in MyFreeApplication starts with this request code; RESULT_OK marks the
    // full version bought locally.
    if (requestCode == MyFreeApplication.BUY_ADD_FREE_REQUEST_CODE) {

      if (resultCode == Activity.RESULT_OK) {
        FreeVersionUtils.approveBoughtFullVersion(getApplicationContext());
      }
    }
  }

}
