/*
 * Keeps the system UI in low-profile mode around a single view: it applies the flag at start and
 * after clock refreshes, and applies it again 5 seconds after the UI becomes fully visible or a
 * touch ends. A touch in progress cancels the pending hide and blocks new ones from visibility
 * changes. All later calls act on the view given to onViewCreated, and before that call no flags
 * are set and no runs are posted.
 */
package com.draririx.modernflipclock.base.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class HideSystemNavigationHelper {

   /**
    * Delay in milliseconds passed to postDelayed.
    */
   private static final long HIDE_NAVIGATION_AFTER = 5000;
   private View view;
   private boolean preventFromHidingNavigation;


   private Runnable hideNavigationRunnable = new Runnable() {
      @Override
      public void run() {
         hideNavigation(false);
      }
   };

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void onViewCreated(View view) {
      this.view = view;
      if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
               // Only a visibility of exactly 0 schedules a hide, so a change that leaves some
               // flag set does nothing.
               if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                  if (!preventFromHidingNavigation) {
                     hideNavigationAfterDelay();
                  }
               }
            }
         });
      }
   }


   public void onStart() {
      hideNavigation(false);
   }

   public void onStop() {
      removeCallbacks();
   }

   public void removeCallbacks() {
      if (view != null) {
         view.removeCallbacks(hideNavigationRunnable);
      }
   }

   public void onClockRefresh(boolean withAnim) {
      hideNavigation(true);
      if (!withAnim) {
         hideNavigationAfterDelay();
      }
   }

   public void handleTouchEvent(MotionEvent event) {
      // Other actions, such as extra fingers going down or up, leave the state unchanged.
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            this.preventFromHidingNavigation = true;
            removeCallbacks();
            break;

         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            preventFromHidingNavigation = false;
            hideNavigationAfterDelay();
            break;
      }
   }

   public void hideNavigationAfterDelay() {
      if (view != null) {
         // Each call posts another run without removing earlier ones, so several quick calls can
         // queue several hides.
         view.postDelayed(hideNavigationRunnable, HIDE_NAVIGATION_AFTER);
      }
   }


   @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
   public void hideNavigation(boolean lowProfileOnly) {
      // The current flags are kept and the low-profile bit is added, so repeated calls leave the
      // state unchanged.
      if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         // Only the low-profile flag is applied, regardless of lowProfileOnly
         view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
      }

   }
}
