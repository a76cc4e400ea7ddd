/*
 * Stand-in for the ad SDK's banner controller (an ad service, not rebuilt): after each load it
 * schedules an af that refreshes the banner; z() loads it again while the banner is live.
 */
package com.google.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.af;

public class d {
	static final long REFRESH_MILLIS = 60 * 1000;

	private final AdView view;
	private final AdRequest request;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public d(AdView view, AdRequest request) {
		this.view = view;
		this.request = request;
	}

	public void loaded() {
		handler.postDelayed(new af(this), REFRESH_MILLIS);
	}

	public void z() {
		if (view.isReady()) {
			view.loadAd(request);
		}
	}
}
