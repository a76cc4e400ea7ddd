/*
 * Keeps one banner view laid across the bottom of the activity. openAdMob creates and attaches it
 * on first use and requests an ad on every call, closeAdMob hides it, and freeAdMob detaches and
 * destroys it so that a later open builds a new one.
 */
package syronor.valroren.kreis;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * AdMob バナー: shown at the bottom of the game.
 */
public class syronorAdvMob {
	Activity act;
	AdView adView;

	public syronorAdvMob(Activity a) {
		this.act = a;
	}

	public void openAdMob() {
		if (adView == null) {
			adView = new AdView(act);
			act.addContentView(adView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM));
		}
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(new AdRequest());
	}

	public void closeAdMob() {
		if (adView != null) {
			adView.stopLoading();
			adView.setVisibility(View.GONE);
		}
	}

	public void freeAdMob() {
		if (adView != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
			adView.destroy();
			adView = null;
		}
	}
}
