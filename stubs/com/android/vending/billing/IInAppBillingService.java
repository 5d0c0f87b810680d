// Stand-in for the in-app billing service interface (IInAppBillingService): not the real service; it answers that nothing is bought and nothing can be bought.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public IBinder asBinder() { return this; }

        /** A stand-in service binder is used as is; anything else, null included, gets the unpaid answers. */
        public static IInAppBillingService asInterface(IBinder b) {
            return b instanceof IInAppBillingService ? (IInAppBillingService) b : new Unpaid();
        }

        private static final class Unpaid implements IInAppBillingService {
            public IBinder asBinder() { return null; }

            private static Bundle answer(int code, String... emptyLists) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", code);
                for (String k : emptyLists) b.putStringArrayList(k, new ArrayList<String>());
                return b;
            }

            public Bundle getPurchases(int v, String p, String t, String c) {
                return answer(0, "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST");
            }

            public Bundle getSkuDetails(int v, String p, String t, Bundle s) { return answer(0, "DETAILS_LIST"); }

            /** Code 3: billing unavailable, and no BUY_INTENT. */
            public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return answer(3); }
        }
    }
}
