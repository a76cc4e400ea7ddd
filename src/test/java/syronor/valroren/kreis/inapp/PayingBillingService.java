/*
 * Implements the in-app billing service for tests. Setup succeeds, and getBuyIntent returns a
 * pending intent for a registered purchase screen. Unless answer is false, it also posts a paid,
 * signed result straight to syronorBillingV3Act.onActivityResult on the main looper. getPurchases
 * reports nothing owned, and consumePurchase records each token it receives.
 */
package syronor.valroren.kreis.inapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;

import org.robolectric.RuntimeEnvironment;

import syronor.valroren.kreis.Example;
import org.robolectric.shadows.ShadowActivity;

/** A billing service that takes payment: its purchase screen answers paid, signed with the test key. */
class PayingBillingService extends IInAppBillingService.Stub {
	static final ComponentName PURCHASE_SCREEN = new ComponentName("com.android.vending", "Purchase");
	Example host; // its current activity shows the purchase screen
	/**
	 * When set, the result is signed over other data, so the signature does not match the purchase
	 * JSON.
	 */
	boolean badSignature;
	boolean answer = true;
	final ArrayList<String> consumed = new ArrayList<>();

	/**
	 * Signs with SHA1withRSA using the PKCS#8 key from the test resources, which is base64 that
	 * may contain line breaks, and returns the signature in base64.
	 */
	static String sign(String data) throws Exception {
		byte[] key = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("target/test-classes/purchase-key.p8")));
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		s.update(data.getBytes());
		return Base64.getEncoder().encodeToString(s.sign());
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// The purchase screen's component is registered so that the pending intent pointing to it
		// can be started.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(PURCHASE_SCREEN);
		return 0;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent().setComponent(PURCHASE_SCREEN), PendingIntent.FLAG_IMMUTABLE));
		if (answer) {
			// The answer is posted rather than called directly, so the buy intent is launched
			// first and the last intent sender request already carries its request code.
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					// The purchase token is "token-" followed by the sku, which BillingTest looks
					// for among the consumed tokens.
					String json = "{\"productId\":\"" + sku + "\",\"purchaseTime\":1766000000000,\"purchaseToken\":\"token-" + sku + "\"}";
					Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
							.putExtra("INAPP_DATA_SIGNATURE", badSignature ? sign("other") : sign(json));
					ShadowActivity.IntentSenderRequest request = shadowOf(host.current).getLastIntentSenderRequest();
					((syronorBillingV3Act) host.current).onActivityResult(request.requestCode, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		}
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String token) {
		consumed.add(token);
		return 0;
	}
}
