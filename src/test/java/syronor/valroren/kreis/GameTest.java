/*
 * Drives BillingUnityActivity through the Example host in Japanese mode. Each test calls game
 * methods through host.game(...) and then inspects the views, intents and dialogs they leave
 * behind. The news view and the banner are found among the content view's children. The item list
 * and the HTTP helper are run against server answers or a local HttpServer.
 */
package syronor.valroren.kreis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import syronor.valroren.kreis.http.httpres;
import syronor.valroren.kreis.http.itemcodeGet;

/** The game activity's methods as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	Example host = new Example();

	@Before
	public void start() {
		Locale.setDefault(Locale.JAPAN);
		// The mode is a static field that BillingTest sets to English, so it is reset here along
		// with the locale.
		BillingUnityActivity.english_mode = false;
		host.start();
	}

	@After
	public void stop() {
		// Destroying the game after each test lets the next test's host start a fresh instance,
		// because a second live instance finishes at once.
		host.gameController.pause().stop().destroy();
	}

	/**
	 * Returns the first direct child of the content view that has the given type, or null; the
	 * overlays are attached there with addContentView.
	 */
	View overGame(Class<?> type) {
		ViewGroup content = host.game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) return content.getChildAt(i);
		}
		return null;
	}

	@Test
	public void aSecondGameFinishesAtOnce() {
		assertTrue(Robolectric.buildActivity(BillingUnityActivity.class).setup().get().isFinishing());
		assertFalse(host.game.isFinishing());
	}

	@Test
	public void newsAndBannerShowHideAndAreFreedOnDestroy() throws Exception {
		host.game(() -> {
			host.game.showNews(10, 20);
			host.game.showAdMbo();
			return null;
		});
		WebView news = (WebView) overGame(WebView.class);
		assertEquals("https://api.gamestore.example/app/news/news.php?pname=syronor.valroren.kreis&la=ja",
				shadowOf(news).getLastLoadedUrl());
		// The view is placed by margins from the top-left corner, so y=20 becomes topMargin.
		assertEquals(20, ((ViewGroup.MarginLayoutParams) news.getLayoutParams()).topMargin);
		AdView banner = (AdView) overGame(AdView.class);
		assertTrue(banner.isReady());
		assertEquals(View.VISIBLE, banner.getVisibility());

		host.game(() -> {
			host.game.hideEverything();
			return null;
		});
		assertEquals(View.GONE, news.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());

		// Destroying the game must remove both overlays; a new game is then built so that the
		// @After teardown has one to destroy.
		host.gameController.pause().stop().destroy();
		assertEquals(null, overGame(WebView.class));
		assertEquals(null, overGame(AdView.class));
		host.gameController = Robolectric.buildActivity(BillingUnityActivity.class).setup();
	}

	@Test
	public void sendMailOpensTheMailApp() throws Exception {
		host.game(() -> {
			host.game.sendMail("APP01");
			return null;
		});
		Intent mail = host.outside;
		assertEquals("mailto:support@gamestore.example", mail.getDataString());
		assertEquals("APP01", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 1.0.0"));
	}

	@Test
	public void aWebPageOpensItsUrlOrElseTheErrorUrl() throws Exception {
		host.game(() -> "" + host.game.jump_web_page2("https://example.org/", "https://example.org/err"));
		assertEquals("https://example.org/", host.outside.getDataString());
		// A scheme that no app handles falls back to opening the error address.
		host.game(() -> "" + host.game.jump_web_page2("nothing://x", "https://example.org/err"));
		assertEquals("https://example.org/err", host.outside.getDataString());
	}

	@Test
	public void aCertificateThatIsNotThePublishersIsTampered() {
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures =
				new Signature[] {new Signature("3082010a0282010100")};
		assertEquals(1, host.game.crack_chk());
	}

	@Test
	public void deviceFacts() {
		ShadowBuild.setModel("R800i");
		assertEquals("R800i", host.game.model_name_get());
		// xplay_chk returns 1 for model R800i and 0 for another model name.
		assertEquals(1, host.game.xplay_chk());
		ShadowBuild.setModel("Pixel");
		assertEquals(0, host.game.xplay_chk());
		assertFalse(host.game.isEnglishMode());
		Locale.setDefault(Locale.US);
		// With the static flag false, isEnglishMode still turns true once the default locale
		// becomes US.
		assertTrue(host.game.isEnglishMode());
		assertEquals("1.0.0", host.game.ver_str_get());
		assertEquals(0, host.game.xplay_key_chk());
	}

	@Test
	public void theItemListComesFromTheServerInJapaneseMode() throws Exception {
		// item_code_get returns the item count and fills kakintbl and kakin_setumei_tbl from the
		// server answer; row 1 pairs the 600-point item with its 525 yen price.
		assertEquals("4", host.game(() -> "" + host.game.item_code_get()));
		assertArrayEquals(new String[] {"kemcoit00620001", "kemcoit00620003", "kemcoit00620004", "kemcoit00620005"},
				BillingUnityActivity.kakintbl);
		assertEquals("  ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ 600KRP   525円", BillingUnityActivity.kakin_setumei_tbl[1]);
	}

	public static class OtherPackage extends Activity {
		@Override
		public String getPackageName() { return "unknown.package"; }
	}

	@Test
	public void anUnknownPackageGetsERR() throws Exception {
		String[] error = new String[1];
		Activity other = Robolectric.buildActivity(OtherPackage.class).create().get();
		// itemcodeGet is started on the UI thread, and the test pumps until the error callback
		// fires; a package the server does not know yields ERR.
		host.game.runOnUiThread(() -> new itemcodeGet(other) {
			public void itemListError(String err) { error[0] = err; }
		}.listGet_start());
		while (error[0] == null) host.pump();
		assertEquals("ERR", error[0]);
	}

	@Test
	public void aListWithAnEntryThatIsNoNumberEndsInAccessError() throws Exception {
		String[] error = new String[1];
		itemcodeGet get = new itemcodeGet(host.game) {
			public void itemListError(String err) { error[0] = err; }
		};
		get.listGet_start();
		// The private http field is read by reflection so that dataLoad can be fed an answer
		// directly.
		Field http = itemcodeGet.class.getDeclaredField("http");
		http.setAccessible(true);
		((httpres) http.get(get)).dataLoad("kemcoit00620001=105=100,kemcoit00620003=525= 600");
		assertEquals("ACCESSERROR", error[0]);
	}

	@Test
	public void requestsPostInUtf8AndAnAnswerWithoutBodyIsEmpty() throws Exception {
		String[] posted = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			posted[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Status 204 with length -1 sends no body, so both GET and POST must return an empty
			// string.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertEquals("", new httpres(host.game, url, false).getData());
			httpres post = new httpres(host.game, url, true);
			post.postData_set("name", "ポイント");
			assertEquals("", post.postData());
			// The form value must be URL-encoded as UTF-8, and it is compared with URLEncoder's
			// own output.
			assertEquals("name=" + URLEncoder.encode("ポイント", "UTF-8"), posted[0]);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withoutNetworkTheItemListEndsInNoAccess() throws Exception {
		// A null active network makes the purchase flow stop with a NO ACCESS dialog title.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.game(() -> {
			host.game.syronor_point_buy();
			return host.points();
		});
		assertEquals("NO ACCESS", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}
}
