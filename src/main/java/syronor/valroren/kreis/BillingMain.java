/*
 * start_Billing with an empty item asks the store server for points not yet added; any other item
 * reports BILLINGERROR_NOTSUPPORTED. point_check sends the package name and the saved uid, and
 * point_result turns the reply into one of the three empty callbacks.
 */
package syronor.valroren.kreis;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.valroren.kreis.http.httpres;
import syronor.valroren.kreis.inapp.savePreData;

/**
 * 課金処理 (Android before V3 billing): checks the store server for unreflected points. The
 * program overrides the three callbacks.
 */
public class BillingMain {
	private static final String CHECK_URL = "https://api.gamestore.example/app/item/paymentcheck.php?";

	protected Activity act;
	String dlData;
	httpres http;

	public BillingMain(Activity a, String dlData) {
		this.act = a;
		this.dlData = dlData;
	}

	public void notBilling() {}
	public void item_Get(int p, String[] dlitem, String dlrespons, String[] flagitem) {}
	public void biillingError(String err_code) {}

	public void start_Billing(String item) {
		if (item.equals("")) {
			point_check();
		} else {
			biillingError("BILLINGERROR_NOTSUPPORTED");
		}
	}

	public void payInfo_error(String code) {
		biillingError(code);
	}

	// 未反映ポイントの確認
	void point_check() {
		String uid = new savePreData(act, act.getPackageName()).resUuid();
		String url = CHECK_URL + "pname=" + act.getPackageName() + "&u_id=" + uid;
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// With no connected network, no request is sent and the error "NO ACCESS" is reported.
		if (nInfo == null || !nInfo.isConnected()) {
			biillingError("NO ACCESS");
			return;
		}
		http = new httpres(act, url, false) {
			public void dataLoad(String respons) {
				point_result(respons);
			}
		};
		http.execute("start");
	}

	/**
	 * An empty reply reports ACCESSERROR. "300,a,b" calls item_Get(300, {"a","b"}, "300,a,b",
	 * dlData split on commas); "0" calls notBilling; a negative or non-numeric first field passes
	 * the whole reply to biillingError.
	 */
	void point_result(String respons) {
		if (respons.equals("")) {
			biillingError("ACCESSERROR");
			return;
		}
		String[] list = respons.split(",");
		int point;
		try {
			point = Integer.parseInt(list[0]);
		} catch (NumberFormatException e) {
			biillingError(respons);
			return;
		}
		if (point > 0) {
			String[] items = new String[list.length - 1];
			System.arraycopy(list, 1, items, 0, items.length);
			item_Get(point, items, respons, dlData.split(","));
		} else if (point == 0) {
			notBilling();
		} else {
			biillingError(respons);
		}
	}
}
