package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Holds the program's callback for a successful licence check; by default a confirmation dialog
 * whose OK finishes the activity, back to the game.
 */
public class SyronorContainer {
	public interface Callback {
		void onSuccessDialog(Activity activity);
	}

	public static Callback syronorCallback = new Callback() {
		public void onSuccessDialog(final Activity activity) {
			new AlertDialog.Builder(activity).setMessage("認証に成功しました。").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).show();
		}
	};
}
