/*
 * Stand-in for the ad SDK's banner view (an ad service, not rebuilt): a plain view that, once an
 * ad is "loaded", shows a placeholder banner with a word on it. No ad is fetched.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.ads.internal.d;

public class AdView extends TextView implements az {
	private d controller;
	private boolean ready;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request) {
		if (controller == null) {
			controller = new d(this, request);
		}
		ready = true;
		setText("AD");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 90, 160));
		controller.loaded();
	}

	public boolean isReady() {
		return ready;
	}

	public void setAdListener(AdListener listener) {
	}

	public void stopLoading() {
		ready = false;
	}

	public void destroy() {
		stopLoading();
		controller = null;
	}
}
