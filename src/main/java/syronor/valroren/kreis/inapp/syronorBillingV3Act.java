/*
 * Runs one in-app purchase as a short-lived activity started with an item id extra, and returns
 * the outcome as a code under "RESPONS" in the result intent. Startup reads the stored uuid and
 * pending backup to choose a step in sflag, sets up IabHelper, queries the Google inventory, then
 * fetches the server item list so owned consumables are consumed and unsent owned items are
 * posted. A finished purchase is checked by SyronorServerVerifier, consumed when the server lists
 * it as consumable, saved as a backup and posted to the registration endpoint. The server reply
 * drives returnHttp and nextAct through START, INAPP, PAYINFO and END, while a Handler timer
 * retries access_info every second while the activity is resumed. result and errorAct both end in
 * finish(String), which releases dialogs, the HTTP task and the timer.
 */
package syronor.valroren.kreis.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import syronor.valroren.kreis.BillingUnityActivity;
import syronor.valroren.kreis.http.httpres;
import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.IabResult;
import syronor.inappbillingvar3.pac.util.Inventory;
import syronor.inappbillingvar3.pac.util.SyronorServerVerifier;
import syronor.inappbillingvar3.pac.util.Purchase;

public class syronorBillingV3Act extends Activity {
	/**
	 * The GET endpoints get their query strings appended directly, while POST_URL receives the
	 * form fields u_id, item_code, time and pname from accessHttp_post.
	 */
	private static final String UID_URL = "https://api.gamestore.example/app/item/getuuid.php?";
	private static final String ITEMS_URL = "https://api.gamestore.example/app/item/getitemlist.php?";
	private static final String CHECK_URL = "https://api.gamestore.example/app/item/paymentcheck.php?";
	private static final String POST_URL = "https://api.gamestore.example/app/item/paymentreg.php";

	Context mContext;
	
	/**
	 * Values of sflag; START also serves as the timer's message code.
	 */
	private static final int START = 0;
	private static final int INAPP = 1;
	private static final int PAYINFO = 2;
	private static final int END = 3;

	private static final String TAG = "V3Act";
	
	/**
	 * Current step, read by returnHttp and nextAct to decide what a server reply or the next
	 * action means.
	 */
	int sflag = 0;
	String pac_name;
	String dev_name;
	String uuid;
	String mPublicKey;
	String mSKU;
	
	ProgressDialog load_Dialog;
	AlertDialog chack_Dialog;
	/**
	 * Polling handler that calls access_info; free sets it to null, after which onResume ends the
	 * activity with "SUSPENSION".
	 */
	public timer time_Restriction;
	
	/**
	 * Stores the uuid, the unlocked item list, the backup item code and time, and the check flag.
	 */
	savePreData pref_dat;
	httpres http;
	SyronorServerVerifier mSyronorServerVerifier;
	/**
	 * Server item list, built from the ITEMS_URL reply; it decides which SKUs are consumed.
	 */
	SyronorInventory mSyronorInventory = null;
	/**
	 * Google inventory, set only when the inventory query succeeds.
	 */
	Inventory mInventory = null;
	IabHelper mHelper;
	
	/**
	 * Request code passed to launchPurchaseFlow; the purchase result comes back through
	 * onActivityResult.
	 */
	private static final int RC_REQUEST = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sflag = 0;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        
        // The layout is looked up by name at runtime in the given package instead of through a
        // generated resource id.
        setContentView(getResources().getIdentifier("billing", "layout", "syronor.valroren.kreis"));
		
        pac_name = getPackageName();
		pref_dat = new savePreData(this,pac_name);
		String en_str = "";
		
		try{
			// The device model goes into the UID_URL query string, so it is URL-encoded; if
			// encoding fails, dev_name stays an empty string.
			en_str = URLEncoder.encode(Build.MODEL, "utf-8");
			
		}catch (UnsupportedEncodingException e) {
			Log.d("error", ""+e);
		}
		
		dev_name = en_str;
		time_Restriction = new timer();
		uuid = pref_dat.resUuid();
		Log.i(TAG, uuid);
		// No stored uuid means START (request one first); a uuid with no backup means INAPP (buy);
		// a uuid with a stored backup means PAYINFO (resend that purchase).
		if(uuid.equals("") || uuid==null){
			Log.i(TAG, "Act - uid is empty");
           	sflag = START;
		}else {
			String dat = pref_dat.resBackup();
            if(dat.equals("") || dat==null) {
            	sflag = INAPP;
            }
            else {
               sflag = PAYINFO;
            }
		}
		
		mContext = this;
		
		// Retrieve the string ID to be purchased from the Unity Interface
		Intent intent = getIntent();
		mSKU = intent.getStringExtra("SYRONOR_ITEM_ID");
		
		ApplicationInfo ai = null;
		try {
			ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			errorAct("No public key");
			e.printStackTrace();			
		}
		
		// The key comes from the manifest meta-data entry "android.publickey" and is used both by
		// IabHelper and by the server verifier.
		mPublicKey = ai.metaData.getString("android.publickey");
		
		// create IabHelper
		mHelper = new IabHelper(this, mPublicKey);
		// enable debug
		mHelper.enableDebugLogging(true);
		
		// set listeners
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// IabHelper object is now ready to use
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()){
					// Oh noes, there was a problem.
					errorAct(result.getAPI2ErrorMessage());
				} else {
					// Query the Google inventory
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
		
		Log.i("TAG", CHECK_URL + "pname=" + pac_name + "&u_id=" + uuid);
	}
	
	/**
	 * Posts every SKU Google reports as owned that is missing from the saved comma-separated list,
	 * stamped with its purchase time; for example, saved "a,b" and owned [a, c] posts only c.
	 */
	final void checkUnlockedItems() {
		Log.i(TAG,"Entered checkUnlockedItems");
		// Splitting an empty string gives one empty entry, which matches no SKU, so every owned
		// item is posted.
		ArrayList<String> savedData = new ArrayList<String>(Arrays.asList(pref_dat.getUnlockedItems().split(",")));
		ArrayList<String> googleData = mInventory.getAllOwnedSkus();
		for (String item : googleData) {
			if (!savedData.contains(item)) {
				Log.i(TAG,"checkUnlockedItems - sending item "+item);
				accessHttp_post(POST_URL, uuid, item, long_date(mInventory.getPurchase(item).getPurchaseTime()));
			}
		}
	}

	// After the Google inventory query, fetches the item list from the server
	// and consumes the owned consumable items
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		// On failure the activity ends with the billing error; on success the inventory is kept,
		// and the server item list is fetched before anything is consumed.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				errorAct(result.getAPI2ErrorMessage());
			} else {
				// Save Inventory (Mostly because of consuming)
				mInventory = inventory;
				
				Log.d(TAG, "Query inventory was successful.");
				String resp = ITEMS_URL + "pname=" + pac_name;
				Log.d(TAG, "Item list at: " + resp);
				
				Log.d(TAG, "Unlocked data: "+pref_dat.getUnlockedItems());
				
				// With no SKU requested and a known uuid, PAYINFO is set so checkUnlockedItems
				// runs after the item list arrives.
				if (mSKU.equals("") && !uuid.equals("")) {
					sflag = PAYINFO;
				}

				/*
				 * Check connection to server for getting item info which
				 * dictates what to consume.
				 */
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nInfo = cm.getActiveNetworkInfo();
				if (nInfo != null && nInfo.isConnected()) {
					// Get item info from the server
					http = new httpres(mContext, resp,false) {
						@Override
						public void dataLoad(String resStr) {
							Log.i("httpres", "https res: " + resStr);
							mSyronorInventory = new SyronorInventory(resStr);

							// With an empty server item list nothing is consumed and the flow
							// moves straight on through nextAct.
							if (!mSyronorInventory.isEmpty()) {
								//With the item info in hand, consume purchases
								consumePurchases();
								// consumePurchases only starts consumption through consumeAsync,
								// so this runs before the consume listeners report back.
								if (sflag == PAYINFO) {
									checkUnlockedItems();
								}
							} else {
								// No item info, continue with the next step
								nextAct();
							}
						}

					};

					http.execute("start");

				} else {
					errorAct("NO ACCESS");
				}
			}
		}
	};
	
	/**
	 * Handles the purchase result; network access is checked before server verification because
	 * verification needs the server.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				Log.d(TAG, "Purchase failed. Calling errorAct");
				errorAct(result.getAPI2ErrorMessage());
				// Response 7: item already owned, send the owned purchase to the server
				if(result.getResponse()==7) {
					accessHttp_post(POST_URL, uuid, mSKU, long_date(mInventory.getPurchase(mSKU).getPurchaseTime()));
				}
			} else {
			
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nInfo = cm.getActiveNetworkInfo();
				if (nInfo != null && nInfo.isConnected()) {
					// Verify purchase at the server
					mSyronorServerVerifier = new SyronorServerVerifier(mContext, mPublicKey, purchase.getOriginalJson(), purchase.getSignature()) {
						@Override
						protected void onPostExecute(Long result) {
							// A verifier result of 1 means the server accepted the JSON and
							// signature; any other value ends with
							// SYRONOR_SERVER_VERIFICATION_FAILED.
							if (result == 1) {
								Log.i("SyronorServerVerifier", "OK");
								//Check if product is valid consumable
								if(!mSyronorInventory.isEmpty() && mSyronorInventory.exists(purchase.getSku()) && mSyronorInventory.isConsumable(purchase.getSku())) {
									// Consume item, callback will handle posting to server and returning to unity
									mHelper.consumeAsync(purchase, mConsumeFinishedListener);
								} else {
									// Clears the check flag set in nextAct before the purchase
									// flow, then stores the SKU and formatted time so access_info,
									// or a later start in PAYINFO, can send it.
									pref_dat.savChackFlag(false);
									pref_dat.savBackup(purchase.getSku(), long_date(purchase.getPurchaseTime()),"");
									Log.d(TAG, "Purchase successful.");
									
									// Send purchase to the server
									access_info();
								}
							} else {
								Log.i("SyronorServerVerifier", "NOT OK");
								errorAct("SYRONOR_SERVER_VERIFICATION_FAILED");
							}
						}
					};
					mSyronorServerVerifier.execute("start");
				} else {
					errorAct("NO ACCESS");
				}
			}
		}
	};

	/**
	 * Collects owned purchases whose SKUs the server lists as consumable and consumes them in one
	 * batch; with none, control goes directly to nextAct.
	 */
	final void consumePurchases() {
		List<Purchase> purchasesToConsume = new ArrayList<Purchase>();
		
		// Collect owned Google purchases whose SKUs are consumable in the server item list
		for (String SKU : mSyronorInventory.getConsumableItems()) {
			Log.i(TAG,"Consumable SKUs: "+SKU);
			if (mInventory.hasPurchase(SKU)) {
				Log.i(TAG,"purchasesToConsume: +\uff11");
				purchasesToConsume.add(mInventory.getPurchase(SKU));				
			}
		}
		Log.i(TAG,"purchasesToConsume size: "+purchasesToConsume.size());
		if (purchasesToConsume.size() > 0) {
			Log.i(TAG,"consuming!");
			mHelper.consumeAsync(purchasesToConsume, mConsumeMultiFinishedListener);
		} else {
			nextAct();
		}
	}
	
	/**
	 * Called for a single consumed purchase; on success it saves the backup and posts it,
	 * otherwise it ends with the billing error.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				// successfully consumed, so save it and send it to the server
				Log.d(TAG, "Consumption successful. Provisioning.");
				
				pref_dat.savChackFlag(false);
				pref_dat.savBackup(purchase.getSku(), long_date(purchase.getPurchaseTime()) , "");
				Log.d(TAG, "Purchase successful.");
				
				access_info();
			}
			else {
			    errorAct(result.getAPI2ErrorMessage());
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Results line up by index with purchases, so counter picks the purchase for each result; a
	 * failed item calls errorAct but the loop still handles the rest.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			Log.d(TAG, "Multiple consumption finished.");
			int counter=0;
			boolean needSaving = false;
			for(IabResult result : results) {
				if (result.isSuccess()) {
					needSaving = true;
					// successfully consumed, so save it for sending to the server
					Log.d(TAG, "Consumption successful. Provisioning.");
					
					pref_dat.savChackFlag(false);
					pref_dat.savBackup(purchases.get(counter).getSku(), long_date(purchases.get(counter).getPurchaseTime()) , "");
					Log.d(TAG, "Purchase successful.");
				}
				else {
				    errorAct(result.getAPI2ErrorMessage());
				}
				counter++;
			}
			Log.d(TAG, "End consumption flow.");
			// Posts once if at least one consumption succeeded; otherwise the flow continues with
			// nextAct.
			if (needSaving)	access_info();
			else			nextAct();
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// IabHelper returns true when the result belongs to its purchase request; anything else
		// goes to the default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();

		if (time_Restriction != null) {
			// Starts polling at once: access_info runs immediately and then once a second through
			// the timer's self-rescheduling.
			time_Restriction.sleep(0);
		} else {
			errorAct("SUSPENSION");
		}

	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		if (time_Restriction != null) {
			// Stops pending ticks so no polling happens while paused; onResume starts it again.
			time_Restriction.stop();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "On destroy");
		
		
		// The billing helper is released before super.onDestroy; free then handles the other
		// resources.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		
		super.onDestroy();
		free();
		System.gc();

	}

	/**
	 * Each resource is released and set to null, so calling this again skips what is already gone.
	 */
	public void free() {
		if (http != null) {
			http.free_httpres();
			http = null;
		}

		if (load_Dialog != null) {
			load_Dialog.dismiss();
			load_Dialog = null;
		}

		if (chack_Dialog != null) {
			chack_Dialog.dismiss();
			chack_Dialog = null;
		}

		if (time_Restriction != null) {
			time_Restriction.stop();
			time_Restriction = null;
		}

	}

	/**
	 * super is never called, so keys skip the Activity's default handling; back returns false and
	 * every other key returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return true;
	}

	// -----------------------------------------------------------------------GET
	public void accessHttp_get(String url) {
		if (http != null) {
			http.free_httpres();
			http = null;
		}

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnected()) {
			http = new httpres(this, url, false) {
				@Override
				public void dataLoad(String resStr) {
					returnHttp(resStr);
				}

			};

			http.execute("start");

		} else {
			errorAct("NO ACCESS");
		}

	}

	
	
	//---------------------------------------------------------------------POST
	public void accessHttp_post(String url, String uid, String item, String time) {

		Log.i("TAG", "entering accessHttp_post");
		
		if (http != null) {
			http.free_httpres();
			http = null;
		}

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnected()) {

			http = new httpres(this, url, true) {

				@Override
				public void dataLoad(String resStr) {
					returnHttp(resStr);
				}

			};
			Log.i(TAG, "uid: "+uid);
			Log.i(TAG, "item code: "+item);
			Log.i(TAG, "time: "+time);
			http.postData_set("u_id", uid);
			http.postData_set("item_code", item);
			http.postData_set("time", time);
			http.postData_set("pname",pac_name);
			http.execute("start");

		} else {
			errorAct("NO ACCESS");
		}

	}


	/**
	 * Interprets a server reply according to sflag, then always calls nextAct, which acts only
	 * when sflag is START or INAPP.
	 */
	public void returnHttp(String respons) {
		Log.i(TAG,
				"" + respons + sflag);
		switch (sflag) {
		case START:
			byte resp_bytes[] = respons.getBytes();
			// getBytes uses the platform default charset, so a 32-character ASCII reply passes
			// while multi-byte text changes the count.
			if (resp_bytes.length == 32) {// a 32-byte response is the new uuid
				uuid = respons;
				pref_dat.savUuid(uuid);
				// After the uuid is saved, the nextAct call at the end of this method starts the
				// purchase.
				sflag = INAPP;
			} else if (!respons.equals("") && respons != null) {
				errorAct(respons);
			} else {
				errorAct("ACCESSERROR");
			}
			break;
		case INAPP:
			Log.i(TAG,"INAPP");
			break;
		case PAYINFO:
			Log.i(TAG,"PAYINFO");
			// END is set before checking the reply, so the nextAct call below does nothing after a
			// payment reply.
			sflag = END;
			// Only an exact "OK" clears the backup and finishes with RESULT; any other non-empty
			// text is returned as the error code.
			if (respons.equals("OK")) {
				pref_dat.savBackClear();
				result("RESULT");
			} else if (!respons.equals("") && respons != null) {
				errorAct(respons); 
			} else {
				errorAct("ACCESSERROR");
			}
			break;
		default:
			break;
		}
		nextAct();
	}

	public void result(String resultcode) {
		finish(resultcode);
	}

	public void errorAct(String errcode) {
		finish(errcode);
	}

	/**
	 * The result is always RESULT_OK; the code under "RESPONS" tells success from error, and free
	 * stops the timer first.
	 */
	public void finish(String code) {
		free();
		sflag = END;
		Intent i = new Intent(getApplicationContext(), BillingUnityActivity.class);
		i.putExtra("RESPONS", code);
		setResult(Activity.RESULT_OK, i);
		finish();
		
	}

	/**
	 * START requests a uuid from UID_URL; INAPP either switches to PAYINFO when no SKU is set, or
	 * sets the check flag and opens the purchase flow.
	 */
	public void nextAct() {
		switch (sflag) {
		case START:
			Log.i(TAG,"next act: START");
			String url = UID_URL + "pname=" + pac_name + "&dev=" + dev_name;
			accessHttp_get(url);
			break;
		case INAPP:
			if(mSKU.equals("") && !uuid.equals("")){
				sflag = PAYINFO;
				Log.i(TAG,"next act: PAYINFO");
				break;
			}
			else {
				Log.i(TAG,"next act: INAPP");
				pref_dat.savChackFlag(true);
				mHelper.launchPurchaseFlow(this, mSKU, RC_REQUEST, mPurchaseFinishedListener);
				break;
			}
		case PAYINFO:
			Log.i(TAG,"next act: PAYINFO");
			break;
		case END:
			Log.i(TAG,"next act: END");
			break;
		default:
			break;
		}
	}

	/**
	 * Runs from the timer after more than 30 ticks; with no SKU the result is NOTPAY, otherwise
	 * TIMEOUT.
	 */
	public void timeOut() {
		pref_dat.savChackFlag(false);
		if(mSKU.equals("")){
			errorAct("NOTPAY");
		}
		else
			errorAct("TIMEOUT");
	}

	/**
	 * Acts only when a backup item code is stored; polling stops once the post starts, and sflag
	 * becomes PAYINFO so returnHttp reads the reply as payment info.
	 */
	public void access_info() {
		Log.i("TAG", "entering access_info");
		String item_code = pref_dat.resBackup();
		String time = pref_dat.resData();
		
		Log.i("TAG", "access_info - item code: "+item_code);
		
		if (!item_code.equals("")) {
			if (time_Restriction != null) {
				time_Restriction.stop();
			}
			sflag = PAYINFO;
			accessHttp_post(POST_URL, uuid, item_code, time);
		}
	}

	/**
	 * Any existing progress dialog is dismissed first, so at most one is shown; it cannot be
	 * cancelled by the user.
	 */
	public void loadDialog(String title, String messege) {
		if (load_Dialog != null) {
			load_Dialog.dismiss();
			load_Dialog = null;
		}

		load_Dialog = new ProgressDialog(this);
		load_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		load_Dialog.setCancelable(false);
		load_Dialog.setTitle(title);
		load_Dialog.setMessage(messege);
		load_Dialog.show();
	}

	public void loadDialog_stop() {
		if (load_Dialog != null) {
			load_Dialog.dismiss();
			load_Dialog = null;
		}
	}

	/**
	 * Back and search keys are consumed while the dialog is up, so only the OK button, which calls
	 * okAct, closes it.
	 */
	public void chackDialog(String title, String messege) {
		if (chack_Dialog != null) {
			chack_Dialog.dismiss();
			chack_Dialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(messege);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (KeyEvent.KEYCODE_SEARCH == keyCode
						|| KeyEvent.KEYCODE_BACK == keyCode) {

					return true;
				}
				return false;
			}

		});
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				okAct();
			}
		});

		chack_Dialog = builder.create();
		chack_Dialog.show();
	}

	public void okAct() {

	}

	/**
	 * Formats a millisecond time as year-MM-dd HH:mm:ss in the device's default time zone; the
	 * month gets +1 because Calendar months start at zero.
	 */
	public String long_date(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		String dat = "";
		dat += year + "-";
		dat += tenCode(month) + "-";
		dat += tenCode(day) + " ";
		dat += tenCode(hour) + ":";
		dat += tenCode(minute) + ":";
		dat += tenCode(second);

		Log.i(TAG, "long_date = " + dat);
		return dat;
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 gives "12".
	 */
	public String tenCode(int m) {
		String res;

		if (m < 10)
			res = "0" + m;
		else
			res = "" + m;

		return res;
	}

	/**
	 * Each tick calls access_info and counts one; the 31st tick calls timeOut, and every tick
	 * schedules the next one a second later.
	 */
	public class timer extends Handler {
		int timaCnt = 0;

		@Override
		public void handleMessage(Message msg) {
			timaCnt++;
			access_info();
			if (timaCnt > 30)
				timeOut();
			if (this != null)
				sleep(1000);

		}

		public void sleep(long delayMills) {
			// Removing queued ticks first keeps at most one pending message.
			removeMessages(START);
			sendMessageDelayed(obtainMessage(START), delayMills);
		}

		public void stop() {
			removeMessages(START);
		}
	}

}
