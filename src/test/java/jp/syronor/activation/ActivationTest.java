/*
 * Covers the licence check activity and the ActivationError builder. Without a membership answer,
 * the activity shows a toast and then an error dialog. A result saved by saveKDDIPref skips the
 * check until its stored expiry time has passed.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The au licence check and ActivationError. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
	static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theLicenceClientRefusesANonMember() {
		Robolectric.buildActivity(AuspActivation.class).setup();
		assertEquals("認証を行います", ShadowToast.getTextOfLatestToast());
		assertEquals("au スマートパスの入会状態が確認できませんでした。", message());
	}

	@Test
	public void aCachedResultIsUsedFor30DaysOnly() {
		Context app = RuntimeEnvironment.getApplication();
		AuspActivation.saveKDDIPref(app);
		Robolectric.buildActivity(AuspActivation.class).setup();
		// No dialog at all means the saved result was accepted.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Setting the expiry one millisecond in the past forces the check to run again and fail.
		app.getSharedPreferences("KDDI_AUTH", Context.MODE_PRIVATE).edit()
				.putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() - 1).commit();
		Robolectric.buildActivity(AuspActivation.class).setup();
		assertEquals("au スマートパスの入会状態が確認できませんでした。", message());
	}

	@Test
	public void activationErrorChainsAndShowsItsInfo() {
		ActivationError error = new ActivationError(ActivationError.NOT_LICENCED, "n");
		// Each setter returns the same object, so the calls chain and Builder hands back that same
		// instance.
		assertSame(error, error.setCode(ActivationError.LICENCED).setInfo("info").setVisible(true).Builder());
		assertEquals(ActivationError.LICENCED, error.code);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// getDialog needs a live activity; the dialog shows the info text, not the name given to
		// the constructor.
		AlertDialog dialog = error.getDialog(activity);
		dialog.show();
		assertEquals("info", message());
		assertEquals("エラー", String.valueOf(shadowOf(dialog).getTitle()));
	}
}
