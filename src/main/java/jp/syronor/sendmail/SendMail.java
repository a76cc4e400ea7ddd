/*
 * Starts the mail app with a mailto intent to the address in the support_mail string resource. The
 * subject is appId; the body is the text followed by the device model, the Android release and the
 * app's versionName.
 */
package jp.syronor.sendmail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * お問い合わせメール: opens the mail app addressed to support.
 */
public class SendMail {
	public static void otoiawase(Activity act, String appId, String text) {
		String address = act.getString(act.getResources().getIdentifier("support_mail", "string", act.getPackageName()));
		String version = "";
		try {
			// If the package info is not found, the version line is left empty.
			version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String body = text + "\n\nModel: " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
				+ "\nVersion: " + version;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, appId);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		act.startActivity(intent);
	}
}
