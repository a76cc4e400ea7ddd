/*
 * Stand-in for Play's billing service (a billing service, not rebuilt): billing is supported,
 * the user owns nothing, and every purchase answers unpaid (response 1, user canceled).
 */
package com.android.vending.billing;

import android.os.Bundle;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 1);
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new java.util.ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new java.util.ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new java.util.ArrayList<String>());
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}
}
