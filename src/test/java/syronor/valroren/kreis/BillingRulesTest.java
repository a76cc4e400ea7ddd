/*
 * Checks three parts of billing against recorded callbacks. It covers how BillingMain turns the
 * point server's answers into item_Get, notBilling or an error code, how SyronorInventory reads
 * the item list, and how IabHelper setup reports a missing service or an unsupported version.
 */
package syronor.valroren.kreis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.IabResult;
import syronor.valroren.kreis.inapp.SyronorInventory;

/** The rules that buying and checking points rest on. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
	final List<String> calls = new ArrayList<>();
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * The anonymous subclass logs each callback into calls, so one assertion checks them in order;
	 * "d1,d2" comes back split as the flag items.
	 */
	final BillingMain main = new BillingMain(act, "d1,d2") {
		public void notBilling() { calls.add("notBilling"); }
		public void item_Get(int p, String[] dlitem, String dlrespons, String[] flagitem) {
			calls.add(p + " " + Arrays.toString(dlitem) + " " + Arrays.toString(flagitem));
		}
		public void biillingError(String err_code) { calls.add(err_code); }
	};

	@Test
	public void theStoreServersPointAnswers() {
		// A positive count followed by codes yields item_Get. "0" means nothing was bought, an
		// empty answer means an access error, and "ERR1" is passed on unchanged.
		main.point_result("700,a,b");
		main.point_result("0");
		main.point_result("");
		main.point_result("ERR1");
		main.start_Billing("item");
		// With no active network, the point check reports NO ACCESS instead of contacting the
		// server.
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.start_Billing("");
		assertEquals(Arrays.asList("700 [a, b] [d1, d2]", "notBilling", "ACCESSERROR", "ERR1",
				"BILLINGERROR_NOTSUPPORTED", "NO ACCESS"), calls);
	}

	@Test
	public void theServersItemListSaysWhatIsConsumable() {
		assertTrue(new SyronorInventory("ERR").isEmpty());
		assertTrue(new SyronorInventory("").isEmpty());
		SyronorInventory inv = new SyronorInventory("a=100=0,b=200=50");
		assertTrue(inv.exists("a"));
		assertFalse(inv.isConsumable("a"));
		assertFalse(inv.isConsumable("c"));
		assertEquals(Arrays.asList("b"), inv.getConsumableItems());
	}

	String setup() {
		String[] answer = new String[1];
		// The setup callback fills answer only after the main looper is idled, so it is read
		// afterwards.
		new IabHelper(act, "key").startSetup(r -> answer[0] = r.getAPI2ErrorMessage());
		shadowOf(Looper.getMainLooper()).idle();
		return answer[0];
	}

	@Test
	public void billingSetupNeedsTheServiceAndVersion3() {
		// With no billing service bound, setup reports the service as unavailable.
		assertEquals("BILLINGERROR_RESULT_BILLING_UNAVAILABLE", setup());
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(act.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Old"), new PlayBillingStandIn() {
					// A non-zero response code from isBillingSupported makes setup end in
					// BILLINGERROR_NOTSUPPORTED.
					public int isBillingSupported(int apiVersion, String packageName, String type) { return 3; }
				});
		assertEquals("BILLINGERROR_NOTSUPPORTED", setup());
		assertEquals("BILLINGERROR_USER_CANCELED", new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "").getAPI2ErrorMessage());
		assertEquals("BILLINGERROR_ITEM_ALREADY_OWNED", new IabResult(7, "").getAPI2ErrorMessage());
	}
}
