/*
 * Stand-in for the au Market licence client (a licence service, not rebuilt). It always refuses:
 * every authorizeLicense answers ALML_SUCCESS with an apass status of "not joined". No key,
 * setting or date lets it grant a licence.
 */
package com.lanretix.market.alml.lib;

import android.content.Context;

import com.lanretix.market.alml.util.a;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int resultCode, String resultData, String apkFilePath,
				Map<String, Object> resultInfo);
	}

	public int bind(Context context) {
		return a.ALML_SUCCESS;
	}

	public void clearCache(Context context) {
	}

	public void unbind() {
	}

	public void authorizeLicense(String packageName, IALMLClientCallback callback, String seed) {
		Map<String, Object> resultInfo = new HashMap<String, Object>();
		resultInfo.put("apassStatus", a.ALML_APASS_STATUS_NOT_JOINED);
		callback.onAuthorizeLicenseResult(a.ALML_SUCCESS, null, null, resultInfo);
	}
}
