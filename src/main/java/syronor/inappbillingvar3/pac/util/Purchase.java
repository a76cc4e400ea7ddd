/*
 * Parses the purchase JSON once and keeps the raw text and the signature as given. A missing
 * productId gives "" and a missing purchaseTime gives 0. The token is read from "token", then
 * "purchaseToken", and is otherwise "". Invalid JSON throws JSONException, which IabHelper reports
 * as a bad response.
 */
package syronor.inappbillingvar3.pac.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase JSON that the billing service signed.
 */
public class Purchase {
	String mSku;
	long mPurchaseTime;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
