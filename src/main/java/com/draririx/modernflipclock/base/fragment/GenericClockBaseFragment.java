/*
 * Fragment that shows a flip-clock view and ties it to the fragment lifecycle and to a helper that
 * dims the system UI. Each clock view comes from one factory method that links its refresh events
 * to the helper and passes on the hosting activity as data provider, so a rebuilt view behaves
 * like the first. Refreshing and the helper start in onStart and stop in onStop.
 */
package com.draririx.modernflipclock.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.draririx.modernflipclock.base.util.HideSystemNavigationHelper;
import com.draririx.modernflipclock.base.view.GenericClockBaseView;
import com.draririx.modernflipclock.base.view.watchface.ModernFlipClockBaseView;

public class GenericClockBaseFragment extends SherlockFragment {

   private GenericClockBaseView genericClockView;
   private GenericClockBaseView.GenericClockCustomDataProvider genericClockCustomDataProvider;
   /**
    * Created with the fragment and reused across rebuilt clock views; each new view is handed to
    * it through onViewCreated.
    */
   private HideSystemNavigationHelper hideSystemNavigationHelper = new HideSystemNavigationHelper();

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The provider stays null when the activity does not implement the interface, and that null
      // is what each new clock view receives.
      if (activity instanceof GenericClockBaseView.GenericClockCustomDataProvider) {
         genericClockCustomDataProvider = (GenericClockBaseView.GenericClockCustomDataProvider) activity;
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      genericClockView = setupNewGenericClockView();
      return genericClockView;
   }

   private GenericClockBaseView setupNewGenericClockView() {
      GenericClockBaseView genericClockView = new ModernFlipClockBaseView(getActivity());
      genericClockView.setOnGenericClockRefreshListener(new GenericClockBaseView.OnGenericClockRefreshListener() {
         @Override
         public void onRefreshed(boolean withAnim) {
            hideSystemNavigationHelper.onClockRefresh(withAnim);
         }
      });
      genericClockView.setGenericClockCustomDataProvider(genericClockCustomDataProvider);
      hideSystemNavigationHelper.onViewCreated(genericClockView);
      return genericClockView;
   }

   /**
    * Does nothing before the view exists; otherwise swaps in a freshly built clock view and starts
    * its refreshing at once, since onStart will not run again for it.
    */
   public void resetGenericClockView() {
      if (getView() != null) {
         ((ViewGroup) getView()).removeView(genericClockView);
         genericClockView = setupNewGenericClockView();
         ((ViewGroup) getView()).addView(genericClockView);
         genericClockView.onStartRefreshing();
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      // genericClockView is set in onCreateView, which the lifecycle runs before onStart.
      genericClockView.onStartRefreshing();
      hideSystemNavigationHelper.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
      genericClockView.onStopRefreshing();
      hideSystemNavigationHelper.onStop();
   }


   /**
    * Touch events reach the navigation helper only through this method.
    */
   public void handleOnTouchEvent(MotionEvent event) {
      hideSystemNavigationHelper.handleTouchEvent(event);
   }


}
