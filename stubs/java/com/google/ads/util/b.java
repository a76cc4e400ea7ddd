/*
 * Stand-in for the ad SDK's logger (an ad service, not rebuilt).
 */
package com.google.ads.util;

import android.util.Log;

public class b {
	public static void a(String message) {
		Log.i("Ads", message);
	}
}
