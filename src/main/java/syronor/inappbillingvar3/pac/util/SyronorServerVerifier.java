package syronor.inappbillingvar3.pac.util;

import android.content.Context;
import android.os.AsyncTask;

import syronor.valroren.kreis.http.httpres;

/**
 * Has the store server check a purchase's signature: yields 1 when it answers OK, else 0.
 * Built on the main thread, as httpres is.
 */
public class SyronorServerVerifier extends AsyncTask<String, Void, Long> {
	private static final String VERIFY_URL = "https://api.gamestore.example/app/item/verify.php";

	httpres http;

	public SyronorServerVerifier(Context context, String publicKey, String json, String signature) {
		http = new httpres(context, VERIFY_URL, true);
		http.postData_set("pname", context.getPackageName());
		http.postData_set("data", json);
		http.postData_set("signature", signature);
	}

	@Override
	protected Long doInBackground(String... params) {
		String answer = http.postData();
		http.httpClient_stop();
		return answer.equals("OK") ? 1L : 0L;
	}
}
