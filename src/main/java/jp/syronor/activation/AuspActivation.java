/*
 * Gates app start on an au license check. onCreate first reads a 30-day authorization flag from
 * SharedPreferences and only when it is missing or expired binds ALMLClient and requests
 * authorization. The asynchronous callback maps each result code to one of three outcomes: on
 * success it saves the flag and hands off to the SyronorContainer callback; otherwise it either
 * shows a toast and finishes, or shows a non-cancelable dialog whose OK ends the process. All UI
 * work from the callback is posted through the Handler that onCreate creates before binding.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lanretix.market.alml.lib.ALMLClient;

import java.util.Map;

/**
 * KDDI向け起動クラス<br>
 */
public class AuspActivation extends Activity {
	private static final String TAG = "AuspActivation"; // LogCat用タグ
	/**
	 * Positive dialog id chosen so it does not collide with the negative result codes or status 1
	 * that also serve as dialog ids in onCreateDialog.
	 */
	private static final int NOT_BIND = 123; // エラー表示用
	/**
	 * Seed passed as the third argument of authorizeLicense.
	 */
	private static final String SEED = "SYRONOR"; // 認証用シード
	private static final int PLEASE_RESTART = 125; // エラー表示用
	/**
	 * Created in onCreate on the UI thread; the callback posts every dialog and toast through it
	 * instead of touching views directly.
	 */
	Handler handler;
	private ALMLClient mAlmlClient;

	// 通信コールバック
	final ALMLClient.IALMLClientCallback mAlmlCallback = new ALMLClient.IALMLClientCallback() {

		public void onAuthorizeLicenseResult(int resultCode, String resultData,
				final String apkFilePath, final Map<String, Object> resultInfo) {
			Log.d(TAG, "ライセンス認証結果　コード＝" + resultCode);
			try {
				switch (resultCode) {
				case 0:
					// 認証成功.処理継続
					int status = 0;
					if (resultInfo != null) {
						// If "apassStatus" is absent, unboxing the null Integer throws
						// NullPointerException, which the catch below turns into the
						// unknown-exception toast and finish. A null resultInfo leaves status at 0
						// and leads to dialog 1.
						status = (Integer) resultInfo
								.get("apassStatus");
					}

					// 1: スマートパス加入済み
					if (1 == status) {
						// Saved before returnTo so later launches skip the server check until the
						// stored expiry passes.
						saveKDDIPref(getApplicationContext()); // Prefに認証データの保存。
						Log.d(TAG, "スマートパス加入済み");
						returnTo();
					} else {
						handler.post(new Runnable() {
							public void run() {
								showDialog(1);
							}
						});
					}

					break;

				case -8:
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(AuspActivation.this,
									"アプリで不明な入力値エラーが発生しました",
									Toast.LENGTH_LONG).show();
						}
					});

					// finish runs immediately on the callback thread, while the toast is only
					// queued on the handler and appears afterwards.
					finish();
					break;

				case -99:
					handler.post(new Runnable() {
						public void run() {
							showDialog(-99);
						}
					});
					break;

				case -40:
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(AuspActivation.this,
									"au IDとパスワードの設定を行って下さい",
									Toast.LENGTH_LONG).show();
						}
					});
					finish();
					break;

				case -93:
					// au IDの設定が無効。OKで結果に含まれるIntentを起動する
					handler.post(new Runnable() {
						public void run() {
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuspActivation.this);
							dialogBuilder.setTitle("認証失敗");
							dialogBuilder.setCancelable(false);
							dialogBuilder.setMessage("au IDの設定が無効になっています。続けるにはau IDを有効にして下さい");
							dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// resultInfo is final in the callback signature so this
									// listener can read the Intent from it when OK is pressed.
									Intent i = (Intent) resultInfo.get("intent");
									startActivity(i);
									finish();
								}
							});
							dialogBuilder.show();
						}
					});
					break;

				case -5: // au Marketアプリが現在アップデート中
					handler.post(new Runnable() {
						public void run() {
                            Toast.makeText(
                                    AuspActivation.this,
                                    "au Marketアプリが現在アップデート中です",
                                    Toast.LENGTH_LONG).show();
							// Code -5 is the only case that shows both a toast and an exiting
							// dialog.
							showDialog(-5);
						}
					});
					break;
					
				case -6: // au Marketアプリのアップデートが必要
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(AuspActivation.this,
									"au Marketアプリのアップデートが必要です", Toast.LENGTH_LONG)
									.show();
						}
					});
					finish();
					break;

				case -7: // 認証に失敗した回数が多すぎる
					handler.post(new Runnable() {
						public void run() {
							showDialog(-7);
						}
					});
					break;

				case -4: // 認証失敗
					handler.post(new Runnable() {
						public void run() {
                            Toast.makeText(AuspActivation.this, "認証に失敗しました。au IDとパスワードを確認してください",
                                    Toast.LENGTH_LONG).show();
						}
					});
					finish();
					break;

				case -98: // au Marketアプリに接続できない
					handler.post(new Runnable() {
						public void run() {
							showDialog(-98);
						}
					});
					break;

				case -3: // KDDIのサーバーがメンテナンス中
					handler.post(new Runnable() {
						public void run() {
							showDialog(-3);
						}
					});
					break;

				case -2: // KDDIのサーバーと通信できない
					handler.post(new Runnable() {
						public void run() {
							showDialog(-2);
						}
					});
					break;

				case -1: // 通信失敗
					handler.post(new Runnable() {
						public void run() {
							showDialog(-1);
						}
					});
					break;

				case -9:
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(AuspActivation.this,
									"au IDとパスワードを確認してください",
									Toast.LENGTH_LONG).show();
						}
					});
					finish();
					break;

				default:
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(AuspActivation.this,
									"認証で不明なエラーが発生しました", Toast.LENGTH_LONG)
									.show();
						}
					});
					finish();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 例外発生
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(AuspActivation.this,
								"認証で不明な例外が発生しました",
								Toast.LENGTH_LONG).show();
					}
				});
				finish();
				return;
			}

			return;
		}
	};

	/**
	 * サーバー接続処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must exist before authorizeLicense is called, since the callback dereferences handler.
		handler = new Handler();
		// Prefに有効な認証データがなければ認証実行
		if (!checkKDDIPref(getApplicationContext())) {
			// 認証がまだ行われてない時
			mAlmlClient = new ALMLClient();
			int result = mAlmlClient.bind(this);

			if (result == 0) {
				Log.v(TAG, "bind成功、コード＝" + result);
				mAlmlClient.clearCache(this);
				Toast.makeText(this, "認証を行います",
						Toast.LENGTH_LONG).show();
				mAlmlClient.authorizeLicense(getPackageName(), mAlmlCallback, SEED);
			} else {
				Log.e(TAG, "bind失敗、コード＝" + result);
				// A nonzero bind result skips authorization entirely, so the only way forward is
				// the dialog's OK, which exits the app.
				showDialog(NOT_BIND);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (mAlmlClient != null) {
			// mAlmlClient is non-null only when authorization was attempted, so unbind runs only
			// after a bind call.
			mAlmlClient.unbind();
		}

		super.onDestroy();
	}

	/**
	 * 認証完了後の処理<br>
	 */
	final void returnTo() {
		// Uses a static field on SyronorContainer, which must be set before authorization
		// succeeds.
		SyronorContainer.syronorCallback.onSuccessDialog(this);
	}

	/**
	 * KDDI版アプリ起動時の認証を行ったことを保存しておく<br>
	 * 端末にデータ保存、認証期間30日
	 * 
	 * @param cont
	 */
	public static void saveKDDIPref(Context cont) {
		SharedPreferences pref = cont.getSharedPreferences("KDDI_AUTH",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("KDDI_AUTH_OK", true);
		// The (long) cast keeps 30*24*60*60*1000 = 2,592,000,000 out of int arithmetic, where it
		// would exceed 2,147,483,647 and overflow to a negative value.
		edit.putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis()
				+ ((long) 30 * 24 * 60 * 60 * 1000));
		// commit writes synchronously; its boolean result is ignored.
		edit.commit();
	}

	/**
	 * KDDI版アプリ起動時の認証を行ったか端末データを参照してチェック
	 * 
	 * @param cont
	 * @return 認証済みかチェック
	 */
	public static boolean checkKDDIPref(Context cont) {
		SharedPreferences pref = cont.getSharedPreferences("KDDI_AUTH",
				Activity.MODE_PRIVATE);
		boolean b = pref.getBoolean("KDDI_AUTH_OK", false);
		long limit = pref.getLong("KDDI_AUTH_EXPIRED", 0);
		// Both the flag and an unexpired limit are required. A missing expiry defaults to 0, so
		// the check fails. Saved at time T, it holds until T + 2,592,000,000 ms.
		return b && (System.currentTimeMillis() < limit);
	}

	/**
	 * ダイアログ出力<br>
	 * サーバー認証系エラーへの対処を書いてあります。
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids without a case, such as -6 or -93, produce a dialog with an empty message.
		String msg = "";
		switch (id) {
		case -1:
			msg = "通信に失敗しました。通信環境を確認してお試しください。";
			break;
		case -3:
			msg = "KDDIのサーバーがメンテナンス中です。しばらくお待ちください。";
			break;
		case -5: // au Marketアプリが現在アップデート中
			msg = "現在au Marketアプリがアップデート中です。しばらくお待ちください。";
			break;
		case -4:
			msg = "認証に失敗しました。au IDとパスワードを確認してください。";
			break;
		case -9:
			msg = "認証に失敗しました。au IDとパスワードを確認してください。";
			break;
		case -2:
			msg = "KDDIのサーバーと通信できませんでした。しばらくお待ちください。";
			break;
		case -98:
			msg = "au Marketアプリに接続できませんでした。もう一度お試し下さい。";
			break;
		case 1:
			msg = "au スマートパスの入会状態が確認できませんでした。";
			break;
		case -99:
			msg = "不明なエラーが発生しました、端末の再起動などを試してください。";
			break;
		case -7:
			msg = "認証に失敗した回数が多すぎます、しばらくお待ちください。";
			break;
		case -8:
			msg = "不明なエラーが発生しました、しばらくお待ちください。";
			break;
		case NOT_BIND:
			msg = "サービスをbindできませんでした。au Marketアプリを確認してもう一度お試しください。";
			break;
		case PLEASE_RESTART:
			msg = "au IDが確認できませんでした。ボタンを押してアプリを終了し、アプリを再起動してください。";
			break;
		default:
			break;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("認証失敗");
		// Non-cancelable, so the back key cannot dismiss it and OK is the only exit.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(msg);
		// ボタンイベント処理
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ends the whole process rather than just this activity, so nothing after the
				// failed check runs.
				System.exit(0);
			}
		});
		AlertDialog dialog = dialogBuilder.create();
		return dialog;
	}
}
