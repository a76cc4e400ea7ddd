/*
 * Shows one WebView over the activity at a pixel offset from the top-left corner. The first
 * adv_view creates it and loads the news page for this package and language; later calls only move
 * it and show it again. adv_view_off hides it, and freeAdvView removes and destroys it.
 */
package syronor.valroren.kreis;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * お知らせポップアップ: a WebView over the game, placed at x, y.
 */
public class syronorAdvPop {
	private static final String NEWS_URL = "https://api.gamestore.example/app/news/news.php?";

	Activity act;
	String la;
	WebView webView;

	public syronorAdvPop(Activity a, String la) {
		this.act = a;
		this.la = la;
	}

	public void adv_view(int x, int y) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		params.leftMargin = x;
		params.topMargin = y;
		if (webView == null) {
			webView = new WebView(act);
			act.addContentView(webView, params);
			// The page is loaded only when the view is created, so moving the view later does not
			// reload it.
			webView.loadUrl(NEWS_URL + "pname=" + act.getPackageName() + "&la=" + la);
		} else {
			webView.setLayoutParams(params);
		}
		webView.setVisibility(View.VISIBLE);
	}

	public void adv_view_off() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}
	}

	public void freeAdvView() {
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
	}
}
