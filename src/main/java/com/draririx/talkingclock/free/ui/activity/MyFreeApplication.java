/*
 * Free variant's Application: at startup it points the shared activity-class slots at the free
 * subclasses, starts Crashlytics through Fabric and reports itself as free. It also runs the
 * full-version purchase through the billing service that FreeMainActivity binds. It logs the
 * product prices, then launches the purchase screen, whose result comes back to the given
 * activity's onActivityResult, which FreeMainActivity handles.
 */
package com.draririx.talkingclock.free.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.draririx.talkingclock.free.util.FreeVersionUtils;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFreeApplication extends MyApplication {
  public static int MAIN_ACTIVITY_COUNT_TO_LOAD_ADDS = 2;
  public static int TALKING_ITEM_EDIT_ACTIVITY_COUNT_TO_LOAD_ADDS = 2;
  public static int BANNER_COUNT_TO_DISPLAY_BUY_ADD_FREE_INFO = 2;
  public static int MAIN_ACTIVITY_COUNT_TO_ADD_FREE_VER_DIALOG = 1000000;
  public static String START_APP_DEV_ID = "YOUR_START_APP_DEV_ID";
  public static String START_APP_APP_ID = "YOUR_START_APP_APP_ID";
  /**
   * The SKU requested here and matched against owned items in FreeMainActivity.
   */
  public static String BUY_FULL_VERSION_PRODUCT_ID = "pro";

  /**
   * Sets the inherited class slots so shared code opens the free subclasses; the launcher slot
   * also maps to FreeMainActivity.
   */
  private void initVariantVariables() {
    ADD_TALKING_ITEM_ACTIVITY_CLASS = FreeAddTalkingItemActivity.class;
    MAIN_ACTIVITY_CLASS = FreeMainActivity.class;
    SHOW_CLOCK_ACTIVITY_CLASS = FreeShowClockActivity.class;
    DOCOMO_LAUNCHER_ACTIVITY_CLASS = FreeMainActivity.class;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    initVariantVariables();
    Fabric.with(this, new Crashlytics());
  }

  @Override
  protected boolean isFree() {
    return true;
  }

  @Override
  public void approveBoughtFullVersion() {
    FreeVersionUtils.approveBoughtFullVersion(getApplicationContext());
  }

  /**
   * Needs FreeMainActivity.mService to be connected. Any exception, including a missing service,
   * is caught and printed, and then no purchase screen opens.
   */
  @Override
  public void launchUpgradeToFullVersionLocal(Activity activity) {
    try {

      ArrayList<String> skuList = new ArrayList<String>();
      skuList.add(MyFreeApplication.BUY_FULL_VERSION_PRODUCT_ID);
      Bundle querySkus = new Bundle();
      querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
      // Queries details for the single full-version SKU, billing API version 3, type inapp.
      Bundle skuDetails = FreeMainActivity.mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

      int response = skuDetails.getInt("RESPONSE_CODE");
      if (response == 0) {
        ArrayList<String> responseList
            = skuDetails.getStringArrayList("DETAILS_LIST");

        // Each entry is a JSON object with productId and price, and both are only logged.
        for (String thisResponse : responseList) {
          JSONObject object = new JSONObject(thisResponse);
          String sku = object.getString("productId");
          String price = object.getString("price");

          Log.v("PRICING---------------", "SKU" + sku + " PRICE " + price);
        }
      }

      // The last argument is sent as the developer payload of the purchase.
      Bundle buyIntentBundle = FreeMainActivity.mService.getBuyIntent(3, getPackageName(),
          MyFreeApplication.BUY_FULL_VERSION_PRODUCT_ID, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      // The request code routes the result to onActivityResult, and the three zeros leave the
      // intent flags unchanged.
      activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
          MyApplication.BUY_ADD_FREE_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
          Integer.valueOf(0));

      // Logged only when the launch succeeded, because an exception skips this line.
      GoogleAnalyticsUtils.logEvent(activity, "FULL_VERSION_BUY_CLICKED");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
