/*
 * Stand-in for the Play Store's In-app Billing v3 service interface (the AIDL of
 * com.android.vending.billing, not served here). It answers as the store does for a user who has
 * not paid: no purchases are owned, and a buy request does not go through (BILLING_UNAVAILABLE).
 * Only a test's own call to Stub.setOwnedSkus may make it report an owned item, which it then
 * refuses to sell again (ITEM_ALREADY_OWNED).
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	abstract class Stub implements IInAppBillingService {

		private static final int BILLING_RESPONSE_RESULT_OK = 0;
		private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
		private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
		private static ArrayList<String> ownedSkus = new ArrayList<String>();

		/** For tests only: the items that the store reports as owned. */
		public static void setOwnedSkus(ArrayList<String> skus) {
			ownedSkus = new ArrayList<String>(skus);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			return new Stub() {
				@Override
				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
						String developerPayload) {
					Bundle bundle = new Bundle();
					bundle.putInt("RESPONSE_CODE", ownedSkus.contains(sku) ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
							: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
					return bundle;
				}

				@Override
				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
					Bundle bundle = new Bundle();
					ArrayList<String> data = new ArrayList<String>();
					for (String sku : ownedSkus) {
						data.add("{\"productId\":\"" + sku + "\"}");
					}
					bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
					bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
					bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
					return bundle;
				}
			};
		}
	}
}
