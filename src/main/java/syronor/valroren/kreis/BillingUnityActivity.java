/*
 * Hosts the Unity player and runs the in-app point purchase and point-redemption flow, plus ad
 * views, a support-mail call, URL opening and device, locale, version and signature checks. The
 * game calls syronor_point_buy or syronor_point_chk, then keeps polling syronor_point_dialog, a
 * state machine keyed on syronor_dialog_mode that shows spcAlertDialog screens and reads their
 * answers. Purchases go through syronor_kakin_req, which posts work to the main-thread handler and
 * sleeps until it has run. Billing callbacks and onActivityResult write shared static fields
 * (kamco_result, kakin_get_point, error flag and code) that the next poll reads.
 */
package syronor.valroren.kreis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import jp.syronor.sendmail.SendMail;

import syronor.valroren.kreis.http.itemcodeGet;
import syronor.valroren.kreis.inapp.savePreData;

public class BillingUnityActivity extends com.unity3d.player.UnityPlayerActivity {

	//Define---------------------------------
    private static final String TAG = "BillingUnityActivity";


    /**
     * Holds the last id given to syronor_kakin_req_sub: a product index into kakintbl, or -1 for a
     * points query.
     */
    static int kakin_reqid = 0;


    //共通変数----------------------------------------------
    static int create_flg=0;	//起動中フラグ
    /**
     * Set to 1 each time syronor_point_dialog launches an spcAlertDialog screen.
     */
    static int dialog_put_flg=0;
    /**
     * Points granted in the current flow; reset by syronor_point_buy and syronor_point_chk, set in
     * mode 1 of syronor_point_dialog, and returned by user_syronor_point_add_get.
     */
    static public int user_kakin_point_add=0;
    /**
     * Set only in syronor_kakin_init when billingmain is first built: true unless the default
     * locale is exactly ja_JP. It picks the language of the labels and messages.
     */
    public static boolean english_mode = false;	//英語モード

    /**
     * Set to 1 when the item list opens and cleared when the flow reaches mode 2 or mode -1.
     */
    static int game_end_cancel=0;	//課金キャンセル時の動作指定

    //課金処理用変数----------------------------------------------
    public BillingUnityActivity myact;
    /**
     * Passes the requested id from the calling thread to the runnable that syronor_kakin_req
     * posts.
     */
    static int kakin_call_reg = 0;
    /**
     * Handshake for syronor_kakin_req: 0 while the posted runnable is pending, 1 once it has run.
     * It is volatile so the sleeping caller sees the handler thread's write.
     */
    static volatile int syronor_kakin_req_call_back = 0;
    /**
     * 1 marks that points come from a purchase just made, or that points were left after an error.
     * It picks the "unreflected points" message in mode 1 and is cleared once that dialog is
     * shown.
     */
    static int syronor_item_buy_flg = 0;	//初期化してはいけない!

    //通信部用変数
    static public int kakin_deb_cnt=0;
    /**
     * Point count reported by billing through item_Get_method; syronor_point_dialog sets it back
     * to 0 after showing the points dialog.
     */
    static public int kakin_get_point=0;
    /**
     * Copy of kakin_get_point made in mode 1. While it is positive, the same points are not added
     * to user_kakin_point_add again; it is reset together with kakin_get_point.
     */
    static public int kakin_get_pointw=0;
    static int result_ask_item = 0;
    static int result_ans = -1;

    //課金用テーブル-----------------------------------------------
    static String[] kakintblw={
    	new String("kemcoit00620001"),
    	new String("kemcoit00620003"),
    	new String("kemcoit00620004"),
    	new String("kemcoit00620005")};
    /**
     * Japanese labels with the same indices as kakintblw; they are used when no server list is
     * loaded.
     */
    static String[] kakin_setumei_tblw={
    	new String("ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ   100KRP   105円"),
    	new String("ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ   600KRP   525円"),
    	new String("ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ  1250KRP  1050円"),
    	new String("ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ  2600KRP  2100円")};
    /**
     * English labels in the same order as kakintblw.
     */
    static String[] eng_kakin_setumei_tblw={
    	new String("In-app points:  100KRP  $0.99"),
    	new String("In-app points:  600KRP  $4.99"),
    	new String("In-app points: 1250KRP  $9.99"),
    	new String("In-app points: 2600KRP $19.99")};
    /**
     * Suffix placed after the point count in labels built from the server list.
     */
    static String point_name = "KRP";
    /**
     * Active product codes. The index chosen in the list dialog is passed to syronor_kakin_req and
     * then looked up here. The table is rebuilt by syronor_point_buy or by the server list in
     * item_code_get.
     */
    static String[] kakintbl = null;
    /**
     * Labels shown in the list dialog; index i describes kakintbl[i].
     */
    static String[] kakin_setumei_tbl = null;
    
    //ダイアログ用変数----------------------------------------------
    static int syronor_dialog_flg=0;
    /**
     * State of syronor_point_dialog: 0 item choice, 2 after a purchase, 3 re-query points, 1 show
     * points, -2 waiting on a message dialog, -1 finished.
     */
    static int syronor_dialog_mode=-1;
    /**
     * -9999 means waiting for a dialog or billing answer. Any other value lets the state machine
     * advance: a button code, an item index, or 0 set by billing callbacks.
     */
    static int syronor_dialog_ans=-1;
    
  //課金商品サーバ取得用変数-------------------------
    static volatile int syronor_item_code_flg = -1;
    /**
     * Held only while item_code_get waits for the server list.
     */
    static itemcodeGet itemcodeGetter = null;
    //課金用セキュリティ暗号鍵-------------------------
    static String sec_key00 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPd";
    /**
     * sec_key00, sec_key01, sec_key02_01, sec_key03_01 and sec_key04 are joined in that order to
     * form crack_chk's initial str_chk.
     */
    static String sec_key01 = "WAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjho";
    static String src_key02 = "FAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu";
    static String sec_key02_01 = "PTcnqZpLc60y9Pq811+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslB";
    static String sec_key03 = "AFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu";
    static String sec_key03_01 = "FAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu";
    static String sec_key04 = "OoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";
    static String sec_key00_ = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAq";
    static String sec_key01_ = "G85PRtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1Xne";
    static String sec_key02_ = "SsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq8";
    static String sec_key03_ = "11+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+";
    static String sec_key04_ = "ZHQslBFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5n";
    static String sec_key05_ = "j0Ky0XZQr1clQbXd/CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q";
    static String sec_key06_ = "3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";
    /**
     * The 24 fragments from sec_key01_1 through sec_key06_4 are joined in order _1, _2, _3, _4 (01
     * to 06 within each) to form the expected string in crack_chk.
     */
    static String sec_key01_1 = "308202bf30820228a00302010202044b4d2edf300d06092a864886f70d01";
    static String sec_key02_1 = "010505003081a2310b3009060355040613024a5031123010060355040813";
    static String sec_key03_1 = "094869726f7368696d613119301706035504071310486967617368696869";
    static String sec_key04_1 = "726f7368696d61311e301c060355040a13154b6f746f62756b6920536f6c";
    static String sec_key05_1 = "7574696f6e20436f2e311e301c060355040b13154d6f62696c6520427573";
    static String sec_key06_1 = "696e65737320446570742e312430220603550403131b4b6f746f62756b69";
    static String sec_key01_2 = "20536f6c7574696f6e20436f2e2c204c74642e3020170d31303031313330";
    static String sec_key02_2 = "32323433315a180f32303634313031363032323433315a3081a2310b3009";
    static String sec_key03_2 = "060355040613024a5031123010060355040813094869726f7368696d6131";
    static String sec_key04_2 = "19301706035504071310486967617368696869726f7368696d61311e301c";
    static String sec_key05_2 = "060355040a13154b6f746f62756b6920536f6c7574696f6e20436f2e311e";
    static String sec_key06_2 = "301c060355040b13154d6f62696c6520427573696e65737320446570742e";
    static String sec_key01_3 = "312430220603550403131b4b6f746f62756b6920536f6c7574696f6e2043";
    static String sec_key02_3 = "6f2e2c204c74642e30819f300d06092a864886f70d010101050003818d00";
    static String sec_key03_3 = "30818902818100a4def48d75e36d80c009a17f626eba999fcc70291c5d42";
    static String sec_key04_3 = "454aa4a19fb3c1194555c646702b4911e0f38a8348c2c9517a3ce8353648";
    static String sec_key05_3 = "06140c75ca19083e2407b174f2cb789d3413bbe903ab58d4fd9ce694d1b8";
    static String sec_key06_3 = "5882ac468b59cc0bf5bd6e33f1abe969ddc63947780df2e45b39108151ab";
    static String sec_key01_4 = "130f584363327d1aa20580422c88870203010001300d06092a864886f70d";
    static String sec_key02_4 = "0101050500038181001f4dfc65b7cdf24f1964a8539e5e81a81c2503205c";
    static String sec_key03_4 = "257b68a430f2b46d41e8a0f31dcac31cce6535a992a7b3e731298e87e467";
    static String sec_key04_4 = "50cd04413a986a0b0db54c7829fc00b6dbfe85eaf14730a288d81d400fc3";
    static String sec_key05_4 = "133bb2451ba70cb40ce7e8106580e3dd106840b48d2516be055d6aec9244";
    static String sec_key06_4 = "16afaf6eadf057e47d55d37c15428b799e";

    //イメージ部---------------------------------------------------------
    public AdView adView;

    //オブジェクト-------------------------------------------
    Handler handler = new Handler();

    /**
     * Filled by syronor_id_get from savePreData.
     */
    String syronor_uid = "";
    /**
     * DLDATA preference value, read by syronor_id_get and handed to the billing constructor.
     */
    String syronor_dl_dat = "";
    
    String[] syronor_item = new String[10];	//登録商品
    int[] syronor_item_money = new int[10];	//登録価格
    int syronor_list_item_cnt;        //商品リスト数

    //課金用変数
    BillingMain billingmain = null;
    /**
     * Reset to 0 by every syronor_kakin_init; set to -1 when billing reports an error or nothing
     * is left to apply.
     */
    int syronor_kakin_status = 0;

    /**
     * Billing outcome: 1 success, -1 failure, 0 reset on first init. Modes 1 and 2 of
     * syronor_point_dialog branch on it.
     */
    int kamco_result=0;
    /**
     * Any nonzero value makes the next syronor_point_dialog call show an error dialog and clear
     * this flag.
     */
    int syronor_err_flg = 0;    //エラーフラグ
    /**
     * Code looked up in the error tables; the empty string gets the generic exception message.
     */
    String syronor_err_code = "";     //エラーコード

    int syronor_kakin_item_cnt;
    int[] syronor_kakin_item=new int[10];
    /**
     * Pairs of error code and Japanese message at even and odd indices. The empty code at index 42
     * ends the search, and its message at 43 is appended to unknown codes.
     */
    String syronor_error_code[] = {
    		new String("NOTPAY"),
    		new String("購入確認ができませんでした。ご購入後に何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("NO ACCESS"),
    		new String("通信ができません。電波状況や端末オプションをご確認下さい。"),
    		new String("SUSPENSION"),
    		new String("処理が中断されました。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("ACCESSERROR"),
    		new String("通信エラーが発生しました。しばらく間をおいて試してみてください。"),
    		new String("ERR1"),
    		new String("サーバエラーが発生しました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("ERR2"),
    		new String("サーバエラーが発生しました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("ERR3"),
    		new String("サーバエラーが発生しました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("BILLINGERROR_NOTSUPPORTED"),
    		new String("Google playマーケットアプリが古い可能性があります。アップデート可能な場合、アップデートをお試し下さい。"),
    		new String("BILLINGERROR_USER_CANCELED"),
    		new String("購入がキャンセルされました。"),
    		new String("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE"),
    		new String("マーケットサーバでエラーが発生しました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("BILLINGERROR_RESULT_BILLING_UNAVAILABLE"),
    		new String("重大なエラーが発生しました（BRBU)。サポートよりご連絡下さい。"),
    		new String("BILLINGERROR_RESULT_ITEM_UNAVAILABLE"),
    		new String("重大なエラーが発生しました（BRIU)。サポートよりご連絡下さい。"),
    		new String("BILLINGERROR_RESULT_DEVELOPER_ERROR"),
    		new String("重大なエラーが発生しました（BRDE)。サポートよりご連絡下さい。"),
    		new String("BILLINGERROR_RESULT_ERROR"),
    		new String("想定しないサーバエラーが発生しました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("BILLINGERROR_NOTREPUEST"),
    		new String("通信エラーが発生しました(BN)。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("BILLINGERRORNOT_SERVER"),
    		new String("エラーが発生しました（BS)。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("TIMEOUT"),
    		new String("通信に時間がかかりすぎているため中断されました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("NULL"),
    		new String("課金が中断されました(NL)。お手数ですが再度お試し下さい。"),
    		new String("BILLINGERROR_ITEM_ALREADY_OWNED"),
    		new String("この商品は既にご購入済みです。ご購入済みでないのにこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("BILLINGERROR_ITEM_NOT_OWNED"),
    		new String("購入処理中に例外が発生しました（BINO）。タイトル画面からサポートにお問い合わせ下さい。"),
    		new String("BILLINGERROR_VERIFICATION_FAILED"),
    		new String("購入処理に失敗しました（BVF）。タイトル画面からサポートにお問い合わせ下さい。"),
    		new String(""),
    		new String("←こちらのエラーコードをできるだけ正確にメモし、タイトル画面からサポートにお問い合わせ下さい。")
    	};
    /**
     * English messages at the same indices as syronor_error_code. The index found in the Japanese
     * table is used here too, so both tables must keep the same order and length.
     */
    String[] eng_syronor_error_code = {
    		new String("NOTPAY"),
    		new String("Could not confirm purchase. If this message persists after making purchases, please contact support from the title screen."),
    		new String("NO ACCESS"),
    		new String("Could not connect to server. Check your signal and device settings."),
    		new String("SUSPENSION"),
    		new String("Process was interrupted. If this message persists, please contact support from the title screen."),
    		new String("ACCESSERROR"),
    		new String("A communication error occurred. Please try again later."),
    		new String("ERR1"),
    		new String("A server error occurred. Please try again later. If this message persists, please contact support from the title screen."),
    		new String("ERR2"),
    		new String("A server error occurred. Please try again later. If this message persists, please contact support from the title screen."),
    		new String("ERR3"),
    		new String("A server error occurred. Please try again later. If this message persists, please contact support from the title screen."),
    		new String("BILLINGERROR_NOTSUPPORTED"),
    		new String("Your Google Play Market app may be an old version. If an update is available, please update and try again."),
    		new String("BILLINGERROR_USER_CANCELED"),
    		new String("Your purchase was canceled."),
    		new String("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE"),
    		new String("A Market server error occurred. Please try again later. If this message persists, please contact support from the title screen."),
    		new String("BILLINGERROR_RESULT_BILLING_UNAVAILABLE"),
    		new String("A critical error occurred (BRBU). Please contact support."),
    		new String("BILLINGERROR_RESULT_ITEM_UNAVAILABLE"),
    		new String("A critical error occurred (BRIU). Please contact support."),
    		new String("BILLINGERROR_RESULT_DEVELOPER_ERROR"),
    		new String("A critical error occurred (BRDE). Please contact support."),
    		new String("BILLINGERROR_RESULT_ERROR"),
    		new String("An unexpected server error occurred. Please try again later. If this message persists, please contact support from the title screen."),
    		new String("BILLINGERROR_NOTREPUEST"),
    		new String("A communication error occurred (BN). If this message persists, please contact support from the title screen."),
    		new String("BILLINGERRORNOT_SERVER"),
    		new String("An error occurred (BS). Please try again later. If this message persists, please contact support from the title screen."),
    		new String("TIMEOUT"),
    		new String("The communication was interrupted for taking too much time to communicate. Please try again later. If this message persists, please contact support from the title screen."),
    		new String("NULL"),
    		new String("The billing was interrupted (NL). Please try again later."),
    		new String("BILLINGERROR_ITEM_ALREADY_OWNED"),
    		new String("You have already purchased this item. If this message appears when you have not purchased this item, please contact support from the title screen."),
    		new String("BILLINGERROR_ITEM_NOT_OWNED"),
    		new String("An exception occurred during the purchase process (BINO). Please contact support from the title screen."),
    		new String("BILLINGERROR_VERIFICATION_FAILED"),
    		new String("Purchase process failed (BVF). Please contact support from the title screen."),
    		new String(""),
    		new String("Please write down this error code with accuracy and contact support from the title screen.")
    	};

    	//画面切り替え対応-----------------------------------------
    	@Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Only delegates, so a configuration change does not recreate the activity here.
            super.onConfigurationChanged(newConfig);
        }


		//广告-----------------------
	    private String la;
	    /**
	     * Popup ad helper, built in onCreate with the language code and released in onDestroy.
	     */
	    private syronorAdvPop adv;
		private syronorAdvMob advm;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The superclass must run first so the Unity player exists before the other setup.
            super.onCreate(savedInstanceState);

            // create_flg is static and outlives instances. A second instance created while the
            // first is live finishes at once and never sets myact or the ad helpers.
            if(create_flg != 0){
            	finish();
            }else{
            	myact = this;
            	create_flg=1;
                // Only exactly ja_JP counts as Japanese. For example, a default locale of plain
                // "ja" gives "en".
                if (Locale.JAPAN.equals(Locale.getDefault())) {
                    la = "ja";
                } else {
                    la = "en";
                }
            	adv = new syronorAdvPop(this,la);
            	advm = new syronorAdvMob(this);
            }
        }

        @Override
        public void onResume() {
        	super.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Only the instance that claimed create_flg releases it. A duplicate that finished
            // itself has a null myact and leaves the flag alone.
            if (myact == this) create_flg=0;
        	if (adv != null) {
        		adv.freeAdvView();
        		adv = null;
	        }
        	// 取消AdMob 广告
        	if (advm != null) {
        		advm.freeAdMob();
        		advm = null;
        	}
        }

        /**
         * Blocks the caller, polling every 300 ms, until the main-thread handler has run
         * syronor_kakin_req_sub. It must therefore be called off the main thread, or the posted
         * runnable can never run and the loop never ends. It waits only for billing to start; the
         * result comes later through the callbacks.
         */
        public void syronor_kakin_req(int id){
        	//课金ダイアログ
        	syronor_kakin_req_call_back = 0;
        	// The runnable reads the id from this static field.
        	kakin_call_reg = id;

    		Runnable runnable = new Runnable(){
    			public void run()
    			{
    				syronor_kakin_req_sub(kakin_call_reg);
    				syronor_kakin_req_call_back = 1;
    			}
    		};
    		// Billing must start on the thread that owns the handler, which was created with the
    		// activity.
    		myact.handler.post(runnable);

    		//スレッドを抜ける前まで待て。
        	while(syronor_kakin_req_call_back == 0){
        		try{Thread.sleep(300);}catch(Exception e){}
       		}
        }

        /**
         * Builds the billing object if needed and starts billing. Id -1 starts with an empty code
         * to query points in mode 1; any other id buys kakintbl[id] in mode 2. Answer -9999 marks
         * waiting for a callback.
         */
        public void syronor_kakin_req_sub(int id) {
    		//課金リストを設定
        	syronor_kakin_init();

            kakin_reqid = id;
            syronor_dialog_ans = -9999;
            result_ask_item = 1;

            syronor_dialog_flg = -1;
            try{
	            if(id==-1){
	            	//ポイント取得
	            	// 利用可能币的获取
	            	syronor_dialog_mode = 1;
	            	billingmain.start_Billing("");
	            }else{
	            	//課金に飛ぶ
	            	// 充值流程
	            	syronor_dialog_mode = 2;
	            	billingmain.start_Billing(kakintbl[id]);
	            }
	        }catch(Exception e){
            	// Any exception, for example id 5 when kakintbl has 4 entries, records failure.
            	// Answer 9998 is not -9999, so the next poll in mode 2 takes the failure branch
            	// and ends the flow.
            	kamco_result = -1;
            	syronor_dialog_ans = 9998;
            }
        }

		//------------------------------------------------------------------------------------------------------
  	    //課金結果の受け取り
	    //------------------------------------------------------------------------------------------------------

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        	//課金目的だったら処理を実行
        	switch(requestCode){
        	// Request code 0 carries the billing screen's result. A "RESPONS" extra equal to
        	// "RESULT" means success; any other value is handed to payInfo_error as a failure.
        	case 0:		//课金
        		if(data != null){
        			String res = data.getStringExtra("RESPONS");

        			if(res.equals("RESULT")){
            			syronor_dialog_ans = 0;
            			kamco_result = 1;
            			syronor_dialog_flg=0;
        			}else{
    	        		billingmain.payInfo_error(res);
            			syronor_dialog_ans = 0;
            			kamco_result = -1;
            			syronor_dialog_flg=0;
        			}
        		}else{
		        	// A result without data is reported to billing as error code "NULL", which the
		        	// error table maps to message 35.
		        	billingmain.payInfo_error("NULL");
					syronor_dialog_ans = 0;
		            kamco_result = -1;
					syronor_dialog_flg=0;
        		}
        		break;
        	}
   		}

        /**
         * The status is reset on every call, but the billing object is built only once until
         * syronor_kakin_end clears it. The language and the ID are also read only on that first
         * build.
         */
        public void syronor_kakin_init() {
        	syronor_kakin_status = 0;

            if(billingmain==null){
	            if (Locale.JAPAN.equals(Locale.getDefault())) {
	                english_mode = false;
	            } else {
	                english_mode = true;
	            }

	            // Must run before the constructor below, which receives syronor_dl_dat.
	            syronor_id_get();
	            kamco_result = 0;

	            // API levels above ECLAIR_MR1 (7), so 8 and later, get the V3 billing class; older
	            // ones get the base class. Both subclasses route their three callbacks to the
	            // *_method handlers below.
	            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
	            	billingmain = new BillingV3Main(myact , syronor_dl_dat){
	            		public void notBilling(){
	            			notBilling_method();
	        			}
	            		public void item_Get(int p, String[] dlitem, String dlrespons, String[] flagitem){
	            			item_Get_method(p, dlitem, dlrespons, flagitem);
	        			}
	            		public void biillingError(String err_code){
	            			biillingError_method(err_code);
	            		}
	            	};
	            }else{
	            	billingmain = new BillingMain(myact , syronor_dl_dat){
	            		public void notBilling(){
	            			notBilling_method();
	        			}
	            		public void item_Get(int p, String[] dlitem, String dlrespons, String[] flagitem){
	            			item_Get_method(p, dlitem, dlrespons, flagitem);
	        			}
	            		public void biillingError(String err_code){
	            			biillingError_method(err_code);
	            		}
	            	};
	            }
            }
        }

		//------------------------------------------------------------------------------------------------------
  	    //complete billing
	    //------------------------------------------------------------------------------------------------------
		protected void notBilling_method() {
			// Billing found no new purchase. With no pending points this becomes the NOTPAY error;
			// with points it still counts as success, so mode 1 shows them.
			syronor_dialog_flg=0;
			syronor_dialog_ans = 0;
			if( kakin_get_point <= 0){
				syronor_err_code =  "NOTPAY";
				syronor_err_flg = 1;
				syronor_kakin_status = -1;		//課金＆未反映項目が無い。
			}else{
				kamco_result = 1;		//返回值买成功
			}
			syronor_dialog_flg=0;
			syronor_dialog_ans = 0;
		}



		//------------------------------------------------------------------------------------------------------
  	    //get cost
	    //------------------------------------------------------------------------------------------------------
		protected void item_Get_method(int p, String[] dlitem, String dlrespons, String[] flagitem) {
				//正常处理时进行。
				kakin_get_point = p;
				// Answer 0 replaces the -9999 wait, so the next poll of syronor_point_dialog acts
				// on the new point count. dlitem, dlrespons and flagitem are ignored.
				syronor_dialog_flg=0;
				syronor_dialog_ans = 0;
	            kamco_result = 1;		//返回值买成功
		}


		/**
		 * Only records the error; syronor_point_dialog shows it on its next call and then clears
		 * flag and code.
		 */
		protected void biillingError_method(String err_code) {
			syronor_err_code = err_code;
			syronor_err_flg =  1;
			syronor_kakin_status = -1;	//課金＆未反映項目が無い。
			syronor_dialog_flg=0;
			syronor_dialog_ans = 0;
		}
		//------------------------------------------------------------------------------------------------------
  	    // 課金ダイアログ表示
	    //------------------------------------------------------------------------------------------------------
        public void syronor_point_buy(){

        	//课金ダイアログを出す場合
        	//一旦解除しておく。上書きの際には残っているから。
        	//ほんとは直前の買い物で指定したダイアログの内容を解除で引数で取れればいいんだけどな。
        	syronor_item_code_flg = -1;
        	// Clearing the tables first means a failed server fetch cannot leave the previous list
        	// in place.
        	kakin_setumei_tbl = null;
        	kakintbl = null;
        	user_kakin_point_add = 0;

            game_end_cancel = 1;

        	syronor_dialog_mode=0;//0:ユーザ課金 1:処理課金 -1 完了
            result_ask_item = 1;

            syronor_dialog_flg = -1;
            syronor_dialog_ans = -9999;
            boolean err_list = false;

                // Always taken, because the flag was just set to -1. Japanese mode fetches the
                // product list from the server (a blocking call); English mode uses the built-in
                // tables.
                if(syronor_item_code_flg<=0){
                	if(!english_mode){	//japan only
	                	item_code_get();
	                	if(syronor_item_code_flg == -1){
	                		err_list = true;
	                	}
                	}else{
                		syronor_item_code_flg = -1;	//読み込まないようにする
                	}
                }

                // With no server list loaded, copies the built-in codes and the labels for the
                // current language.
                if(syronor_item_code_flg!=1){
                	syronor_item_code_flg = 1;
                	kakintbl = null;
                	kakin_setumei_tbl = null;
                	kakintbl = new String[kakintblw.length];
                	kakin_setumei_tbl = new String[kakintblw.length];
                    for(int i=0;i<kakintblw.length;i++){
                    	kakintbl[i] = kakintblw[i];
                    	if(!english_mode) kakin_setumei_tbl[i] = kakin_setumei_tblw[i];
                    	else kakin_setumei_tbl[i] = eng_kakin_setumei_tblw[i];
                    }
                }

                // A failed fetch in Japanese mode skips the list dialog and leaves a NO ACCESS
                // error for the next poll to show.
                if(err_list){
                	biillingError_method("NO ACCESS");
                	return;
                }

            // spcAlertDialog takes its table, title and button through static calls that must come
            // before the activity starts.
            Intent it = new Intent(myact , spcAlertDialog.class);
            //ここで課金テーブルを渡すようにする。
            if( kakin_setumei_tbl == null ){
            	if(!english_mode) spcAlertDialog.ItemTable(kakin_setumei_tblw,kakin_setumei_tblw.length);
            	else spcAlertDialog.ItemTable(eng_kakin_setumei_tblw,eng_kakin_setumei_tblw.length);
            }else{
                spcAlertDialog.ItemTable(kakin_setumei_tbl,kakin_setumei_tbl.length);
            }

            if(!english_mode) spcAlertDialog.dialog("アイテムリスト","戻る");
            else spcAlertDialog.dialog("Transaction List","Return");
            // FORWARD_RESULT passes any result this activity would get on to the dialog's caller.
            it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            //トランザクションを呼び出す。

            startActivity(it);

		}


		// 充值/取得画面
		// 引数無し
        // 返回值(1:ダイアログ表示中・応答待ち 0:状態が進んだのでまた入って来い -1:終了)
		// ↑フラグなので、外部にほかのフラグ変数を用意し、それをダイアログ表示を全て終了したのち残しておかないといけない。
		public int syronor_point_dialog(){
			// Polled repeatedly by the game. It returns 1 while waiting for an answer, 0 when the
			// state moved so it should be called again, and -1 once the flow is finished.
			int result = 1;
			// An error that arrives while points are pending is dropped. The points are then shown
			// as unreflected points from an earlier purchase.
			if( syronor_err_flg != 0 && kakin_get_point > 0){
				syronor_err_flg = 0;
				syronor_err_code = "";
				syronor_item_buy_flg = 1;
			}
            if(syronor_err_flg != 0){	// 有错误的情况，显示错误弹出窗口
                int e=0;
                int resulte = -1;
                // Steps through the codes at even indices until one matches or the empty
                // terminator is reached. For example, "TIMEOUT" is found at 32 and shows message
                // 33. An unknown "XYZ" stops at 42 and shows "(XYZ)" followed by message 43.
                while(resulte == -1 && !syronor_error_code[e].equals("")){
                	if(syronor_error_code[e].equals(syronor_err_code)){
                		resulte = e;
                	}
                	e+=2;
                }
                String error_msg;
                if(resulte == -1) {
                	resulte = e;
	                if( syronor_err_code.length() != 0 ){
                        if(!english_mode)
		                	error_msg = "エラーが発生しました(" +syronor_err_code + ")" + syronor_error_code[resulte+1];
                        else
                            error_msg = "An error occurred (" +syronor_err_code + "). " + eng_syronor_error_code[resulte+1];
	                } else {
	                    // An empty code never matches, because the terminator check comes first,
	                    // so it gets this generic exception text.
	                    if(!english_mode)
		                	error_msg = "例外が発生しました。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。";
	                    else
                            error_msg = "An exception occurred. If this message persists, please contact support from the title screen.";
	                }
	            } else {
	                if(!english_mode)
                        error_msg = syronor_error_code[resulte+1];
	                else
                        error_msg = eng_syronor_error_code[resulte+1];
	            }

            	// The 300 ms pause before each new dialog gives the previous screen time to go
            	// away.
            	try{Thread.sleep(300);}catch(Exception e1){}

            	spcAlertDialog.dialog_normal(
            			syronor_err_code,
            			error_msg,
            			"OK",
            			"",
            			spcAlertDialog.DMODE_OK
            			);

    			// After launching, mode -2 with answer -1 makes later polls wait for the OK
    			// button.
    			Intent it = new Intent(myact , spcAlertDialog.class);
    			it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                dialog_put_flg = 1;
                syronor_err_flg = 0;
                syronor_err_code = "";
                syronor_dialog_mode = -2;
                syronor_dialog_flg = 0;
                syronor_dialog_ans = -1;
                myact.startActivity(it);
            }else{
				//结果回来后取得
				if( spcAlertDialog.result_ans != -1 ){
	                //是否点击了按钮
					syronor_dialog_ans = spcAlertDialog.result_ans;
					spcAlertDialog.result_ans = -1;
	            }
				switch(syronor_dialog_mode) {
					case -2:
	                    // spcAlertDialog確認部
			            if(syronor_dialog_ans == -3){
			    			Intent it = new Intent(myact , spcAlertDialog.class);
			            	spcAlertDialog.dialog_normal(
			            			spcAlertDialog.str_title,
			            			spcAlertDialog.str_msg,
			            			spcAlertDialog.str_btn1,
			            			spcAlertDialog.str_btn2,
			            			spcAlertDialog.normal_dialog_mode
			            			);
			    			it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			                dialog_put_flg = 1;
			                syronor_err_flg = 0;
			                syronor_err_code = "";
			                syronor_dialog_mode = -2;
			                syronor_dialog_flg = 0;
			                syronor_dialog_ans = -1;
			                myact.startActivity(it);
			                return result;
			            }
			            if(syronor_dialog_ans != -1) syronor_dialog_mode = -1;
						break;
					case -1:
						// Mode stays -1, so every later poll returns -1 until syronor_point_buy or
						// syronor_kakin_req sets a new mode.
						game_end_cancel = 0;
						return -1;
					case 0:
						//ユーザ課金のケース
		            	if( syronor_dialog_ans == -9999 ){
		            		return result;
		            	}else{
		            		//ボタンを押したか確認。
		            		switch(syronor_dialog_ans) {
		            			case -3://キャンセル
		            				syronor_point_buy();
		            				break;
		            			case -2://戻る
		            				syronor_dialog_mode = -1;
		            				break;
		            			default:
		            				int id = syronor_dialog_ans;
		            				syronor_dialog_ans = -9999;
		        	            	//ここで商品を選択
		        	            	syronor_kakin_req(id);
		            				break;
		            		}
		            		break;
		            	}
	            	// Re-queries points after a purchase that reported none, then falls through
	            	// into case 1 on purpose. The answer is normally -9999 again at that point, so
	            	// the call returns 1 until the callback arrives.
	            	case 3:
		    			try{Thread.sleep(300);}catch(Exception e){}
		            	syronor_kakin_req(-1);	//ポイント取得モードで課金画面に飛ばす。
		            	syronor_dialog_mode=1;
	            	case 1:
						//無料ポイントのケース（ユーザ課金ダイアログへ）
						if( syronor_dialog_ans == -9999 ){
							return result;
						}
						//追加があったら書き込むようにする。
						if(kakin_get_point > 0 && kakin_get_pointw <= 0){
							kakin_get_pointw = kakin_get_point;	//書き込み
							user_kakin_point_add = kakin_get_point;
						}
						switch(kamco_result){
			        	case 1:
			        		//ポイント付与
			        		if(kakin_get_point >= 0 ){
			        			//ポイントの追加
				    			try{Thread.sleep(300);}catch(Exception e){}

				    			//ここに追加ポイントを表示する。
							    Intent it = new Intent(myact , spcAlertDialog.class);
							    // Chooses the "unreflected points" wording when the points came
							    // from an error or a purchase, and the plain total otherwise.
							    if( syronor_item_buy_flg != 0 ){
							    	if(!english_mode){
								    	spcAlertDialog.dialog_normal(
								    			"未反映ポイントがありました。",
								    			"追加されるポイントは"+kakin_get_point+"です。",
								    			"OK",
								    			"",
								    			spcAlertDialog.DMODE_OK
								    			);
							    	}else{
								    	spcAlertDialog.dialog_normal(
								    			"Unreflected points updated.",
								    			"The following points will be added: " + kakin_get_point,
								    			"OK",
								    			"",
								    			spcAlertDialog.DMODE_OK
								    			);
							    	}
							    }else{
							    	if(!english_mode){
								    	spcAlertDialog.dialog_normal(
								    			"追加ポイント",
								    			"現在追加されるポイントは"+kakin_get_point+"です。",
								    			"OK",
								    			"",
								    			spcAlertDialog.DMODE_OK
								    			);
							    	}else{
								    	spcAlertDialog.dialog_normal(
								    			"Total",
								    			"Current added points: " + kakin_get_point,
								    			"OK",
								    			"",
								    			spcAlertDialog.DMODE_OK
								    			);
							    	}
							    }
							    // The counters are cleared before the dialog opens, and mode -2
							    // then waits for OK before the flow ends.
							    syronor_item_buy_flg = 0;
				    			it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
							    dialog_put_flg = 1;
							    kakin_get_point=0;
								kakin_get_pointw=0;	//書き込み
						    	myact.startActivity(it);
						    	syronor_dialog_mode=-2;
			        		}else{
			    	            syronor_dialog_mode=-1;
			                }
			 				break;
			        	default:
			        		//ポイントが無い場合ユーザ処理へ
	    		            syronor_dialog_mode=-1;
			       			break;
			        	}
						break;
	            	case 2:
						//ユーザ課金後のケース
			            game_end_cancel = 0;
						if( syronor_dialog_ans == -9999 ){
							return result;
						}
			            switch(kamco_result){
			            case 1:
					    	try{Thread.sleep(300);}catch(Exception e){}
				            // A successful purchase with no point count yet moves to mode 3 to
				            // query points. With a count it goes to mode 1 and shows it as
				            // purchased.
				            if(kakin_get_point == 0){
				        		syronor_dialog_ans = -9999;
				            	syronor_dialog_mode = 3;
				            }else{
				            	syronor_item_buy_flg = 1;
				            	syronor_dialog_mode = 1;
				            }
			            	break;
			            default:
			            	syronor_dialog_mode=-1;
			            	break;
			            }
				}
				// Any path that gets through the switch without returning early reports progress,
				// so the caller polls again.
				result = 0;
			}
			return result;
		}

        /**
         * Starts a points query without the item list; the mode becomes 1, and the caller then
         * polls syronor_point_dialog. It blocks like syronor_kakin_req.
         */
        public void syronor_point_chk(){
        	user_kakin_point_add = 0;
            syronor_dialog_ans = -9999;
        	syronor_kakin_req(-1);
        }

        /**
         * Returns the points added in the current flow; 0 until mode 1 records some.
         */
        public int user_syronor_point_add_get(){
        	return user_kakin_point_add;
        }


      //------------------------------------------------------------------------------------------------------
  	    // 商品決定(サーバクエリ取得)
	    //------------------------------------------------------------------------------------------------------
        public int item_code_get(){
        	int result=0;
        	syronor_item_code_flg = 0;

        	itemcodeGetter = null;
        	itemcodeGetter = new itemcodeGet(myact){
        		public void	itemList(int itemCnt, String[] codelist, int[] pay, int[] point){
        			//商品内容の表示
        			if(itemCnt>0){
        				kakintbl = null;
        				kakin_setumei_tbl = null;
                    	kakintbl = new String[itemCnt];
                    	kakin_setumei_tbl = new String[itemCnt];

                        for(int i=0;i<itemCnt;i++){
                        	kakintbl[i] = codelist[i];
                        	if(!english_mode)
                        		kakin_setumei_tbl[i] = "  ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ "+point[i]+point_name+"   "+pay[i]+"円";
                        	else
                        		kakin_setumei_tbl[i] = "In-app points: "+point[i]+point_name+" $"+pay[i];
                        }
        				syronor_item_code_flg = 1;
        			}else{
        				syronor_item_code_flg = -1;
        			}
        		}
                public void	itemListError(String err_code){
    				syronor_item_code_flg = -1;
    			}
        	};

    		Runnable runnable = new Runnable(){
    			public void run()
    			{
    	        	itemcodeGetter.listGet_start();
    			}
    		};
    		myact.handler.post(runnable);

    		//スレッドを抜ける前まで待て。
        	while(syronor_item_code_flg == 0){
        		try{Thread.sleep(300);}catch(Exception e){}
       		}

        	itemcodeGetter = null;

        	// A reported list with no table is downgraded to failure, so the caller falls back to
        	// the built-in tables.
        	if(syronor_item_code_flg != -1){
	        	if(kakintbl != null){
	        		result = kakintbl.length;
	        	}else{
	        		syronor_item_code_flg = -1;
	        	}
        	}
        	return result;
        }


        /**
         * The next syronor_kakin_init then builds a new billing object and reads the locale and ID
         * again.
         */
        void syronor_kakin_end() {
            //課金処理の終了
        	billingmain = null;
        }

        /**
         * Gets the UUID from savePreData and sends it to the Unity object "MainCamera" through
         * method "GotUID". It then reads DLDATA from the preferences file named after the package,
         * defaulting to the empty string.
         */
        String syronor_id_get(){
            savePreData dat = new savePreData(myact,myact.getPackageName());
            syronor_uid =  dat.resUuid();
            UnityPlayer.UnitySendMessage("MainCamera", "GotUID", syronor_uid);
            SharedPreferences sharedPref = getSharedPreferences(myact.getPackageName(), MODE_PRIVATE);
            syronor_dl_dat =  sharedPref.getString("DLDATA","");
            return syronor_uid;
        }


        // メール呼び出しメソッド
		public void sendMail(String appId) {
    		// Passes appId and an empty third argument to the mail helper.
    		SendMail.otoiawase(this, appId, "");
    	}

		/**
		 * Calls may come from the game's thread, so the ad view is driven on the UI thread;
		 * nothing happens once adv is released.
		 */
		public void showNews(int x, int y){
			if(adv != null) {
	       		runOnUiThread(new Runnable() {
        	        public void run() {
        	        	adv.adv_view(x,y);
        	        }
    	        });
			}
		}

		public void showAdMbo(){
			if(advm != null) {
	       		runOnUiThread(new Runnable() {
        	        public void run() {
        	        	advm.openAdMob();
        	        }
    	        });
			}
		}

		/**
		 * Hides both ad kinds, each on the UI thread and each only while its helper exists.
		 */
		public void hideEverything(){
	  		// 「非表示」广告
			if(adv != null) {
		       		runOnUiThread(new Runnable() {
	        	        public void run() {
	        	        	adv.adv_view_off();
	        	        }
		            });
			}
			if(advm != null){
		       		runOnUiThread(new Runnable() {
	        	        public void run() {
	        	        	advm.closeAdMob();
	        	        }
		            });
			}
		}



        //--------------------------------------------------------------------
        //WebView
        //--------------------------------------------------------------------
        public WebView set_web;
        public WebChromeClient wcc;
        public WebViewClient wvc;
        public String web_url;
        public String web_err_url;

        /**
         * Opens url. If that fails and err_url is not empty, opens err_url instead. It returns 0
         * in every case.
         */
        public int jump_web_page2(String url,String err_url){
            //ウェブページを使う場合のメソッド
            web_url = url;
            web_err_url = err_url;
            if(exe_page_dialog()<0 ){
            	if(!web_err_url.equals("")){
                    //エラーだったら特別ページに飛ばす。
                    web_url = web_err_url;
                    exe_page_dialog();
                }
            }
            return 0;
        }

        /**
         * Returns -1 when startActivity throws, for example when no app handles the URI; otherwise
         * 0.
         */
        public int exe_page_dialog(){
            //ウェブページを使う場合のメソッド
        	int ret = 0;
    		try{
    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_url));
            	myact.startActivity(intent);
    		}catch(Exception e){
    			ret = -1;
    		}
    		return ret;
        }


        //セキュリティ
        public int crack_chk() {
        	int i=0;
        	PackageManager packageManager= myact.getPackageManager();
        	String src_chk = sec_key01_1 + sec_key02_1 + sec_key03_1 + sec_key04_1 + sec_key05_1 + sec_key06_1
        			+ sec_key01_2 + sec_key02_2 + sec_key03_2 + sec_key04_2 + sec_key05_2 + sec_key06_2
        			+ sec_key01_3 + sec_key02_3 + sec_key03_3 + sec_key04_3 + sec_key05_3 + sec_key06_3
        			+ sec_key01_4 + sec_key02_4 + sec_key03_4 + sec_key04_4 + sec_key05_4 + sec_key06_4;

        	String str_chk = sec_key00 + sec_key01 + sec_key02_01 + sec_key03_01 + sec_key04;
    		try{
    		 PackageInfo packageInfo = packageManager.getPackageInfo(myact.getPackageName(), PackageManager.GET_SIGNATURES);
    		 Signature[] sign = packageInfo.signatures;
    		 if(sign.length > 0){
    			 str_chk = sign[0].toCharsString();
    		 }
    		}catch (PackageManager.NameNotFoundException e){
    			str_chk = "";
    		}

    		if(!str_chk.equals(src_chk)){
    			i = 1;	//不正あり
    		}
    		return i;
        }
        
        
		public String model_name_get(){
    		return Build.MODEL;
		}

		public int xplay_chk(){
    		int ret = 0;
    		String model = model_name_get();
    		// Returns 1 for a model name starting with "R800" or equal to "SO-01D", else 0.
    		if( model.startsWith("R800") || model.equals("SO-01D") ){
    			ret = 1;
    		}
    		return ret;
        }

		public int xplay_key_chk(){
	        int keyboardState = getResources().getConfiguration().navigationHidden;
	        int ret = 0;
	        // 1 when the configuration reports navigation keys as not hidden.
	        if ( keyboardState == Configuration.NAVIGATIONHIDDEN_NO ) ret = 1;
	        return ret;
		}

		/**
		 * Plain "ja" also counts as Japanese here, unlike in onCreate and syronor_kakin_init. For
		 * example, locale "ja" gives false here, while english_mode becomes true.
		 */
		public boolean isEnglishMode(){
            if( Locale.getDefault().equals(Locale.JAPAN) || 
                Locale.getDefault().equals(Locale.JAPANESE) ) {
                return false;
            } else {
                return true;
            }
		}

		//バージョン情報を抜き取る
		public String ver_str_get(){
			PackageManager packageManager= myact.getPackageManager();
			// バージョンネームを取得
			String ver_str = "0.0.0";
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(myact.getPackageName(), PackageManager.GET_META_DATA);
				ver_str = packageInfo.versionName;
			}catch (Exception e){
				//何も処理しない。
			}
			return ver_str;
		}
}
