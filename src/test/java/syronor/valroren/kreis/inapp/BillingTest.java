/*
 * Runs point purchases and point checks through the game in English mode, first with no billing
 * service and then with PayingBillingService bound. Each test checks the dialog shown, the points
 * reported back, the consumed token and what savePreData kept. The last two tests drive
 * syronorBillingV3Act directly and read the RESPONS extra of its result.
 */
package syronor.valroren.kreis.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import syronor.valroren.kreis.BillingUnityActivity;
import syronor.valroren.kreis.Example;

/** Buying and checking points, and the billing activity, against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	Example host = new Example();
	PayingBillingService paying = new PayingBillingService();

	@Before
	public void start() {
		Locale.setDefault(Locale.US);
		BillingUnityActivity.english_mode = true;
		host.start();
	}

	@After
	public void stop() {
		host.gameController.pause().stop().destroy();
	}

	/**
	 * Binds PayingBillingService for the billing bind intent and gives it the host, so it can
	 * answer on the current activity.
	 */
	void usePayingService() {
		paying.host = host;
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Paying"), paying);
	}

	/**
	 * Selects the given list row, starts the purchase from the game and returns what host.points()
	 * reports afterwards.
	 */
	String buy(int row) throws Exception {
		host.pick = row;
		return host.game(() -> {
			host.game.syronor_point_buy();
			return host.points();
		});
	}

	static String shownMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void buyingWithoutPaymentShowsTheCancelledMessage() throws Exception {
		assertEquals("syronor_point_dialog -1, user_syronor_point_add_get 0", buy(0));
		assertEquals("Your purchase was canceled.", shownMessage());
		// Even a cancelled purchase leaves a 32-character uuid saved under the package name.
		assertEquals(32, new savePreData(host.app, host.app.getPackageName()).resUuid().length());
	}

	@Test
	public void checkingWithoutPaymentShowsNotPay() throws Exception {
		host.game(() -> {
			host.game.syronor_point_chk();
			return host.points();
		});
		assertTrue(shownMessage().startsWith("Could not confirm purchase."));
	}

	@Test
	public void aPaidPurchaseIsVerifiedConsumedRegisteredAndItsPointsShown() throws Exception {
		usePayingService();
		// Row 1 buys the second table item, worth 600 points. Its token is consumed, the backup is
		// cleared and the item code moves into the unlocked list.
		assertEquals("syronor_point_dialog -1, user_syronor_point_add_get 600", buy(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Total", String.valueOf(shadowOf(dialog).getTitle()));
		assertEquals("Current added points: 600", shownMessage());
		assertEquals("token-kemcoit00620003", paying.consumed.get(0));
		savePreData pref = new savePreData(host.app, host.app.getPackageName());
		assertEquals("", pref.resBackup());
		assertEquals("kemcoit00620003", pref.getUnlockedItems());
	}

	@Test
	public void aWrongSignatureShowsTheVerificationMessage() throws Exception {
		usePayingService();
		paying.badSignature = true;
		// With a signature made over other data, the purchase fails verification and nothing is
		// consumed.
		buy(0);
		assertEquals("Purchase process failed (BVF). Please contact support from the title screen.", shownMessage());
		assertTrue(paying.consumed.isEmpty());
	}

	/**
	 * Builds the billing activity with an item extra and makes it host.current, which is where
	 * PayingBillingService delivers its answer.
	 */
	ActivityController<syronorBillingV3Act> billing(String item) {
		ActivityController<syronorBillingV3Act> c = Robolectric.buildActivity(syronorBillingV3Act.class,
				new Intent().putExtra("SYRONOR_ITEM_ID", item)).setup();
		host.current = c.get();
		return c;
	}

	String respons(syronorBillingV3Act act) {
		return shadowOf(act).getResultIntent().getStringExtra("RESPONS");
	}

	@Test
	public void aBillingActivityThatGetsNoAnswerTimesOut() throws Exception {
		usePayingService();
		paying.answer = false;
		syronorBillingV3Act act = billing("kemcoit00620001").get();
		while (shadowOf(act).getLastIntentSenderRequest() == null) host.pump();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("TIMEOUT", respons(act));

		act = billing("").get();
		while (act.sflag != 2) host.pump(); // PAYINFO: nothing to buy, waiting for points
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("NOTPAY", respons(act));
	}

	@Test
	public void anUnsentPurchaseIsSentAndCleared() throws Exception {
		String uid;
		// The uuid is fetched from the server, so the pending purchase is sent under a uuid the
		// server knows.
		try (InputStream in = new URL("https://api.gamestore.example/app/item/getuuid.php?pname=syronor.valroren.kreis&dev=t").openStream()) {
			uid = new String(in.readAllBytes());
		}
		savePreData pref = new savePreData(host.app, host.app.getPackageName());
		pref.savUuid(uid);
		// A saved backup makes the activity send that purchase first; afterwards the backup is
		// gone and the item is listed as unlocked.
		pref.savBackup("kemcoit00620001", "2026-12-18 10:00:00", "");
		syronorBillingV3Act act = billing("kemcoit00620001").get();
		while (!act.isFinishing()) host.pump();
		assertEquals("RESULT", respons(act));
		assertEquals("", pref.resBackup());
		assertEquals("kemcoit00620001", pref.getUnlockedItems());
	}
}
