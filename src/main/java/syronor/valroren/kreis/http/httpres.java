/*
 * Runs one HTTP GET or form POST off the UI thread and hands the response text to an overridable
 * hook. The constructor builds an HttpClient with 30-second connect and read timeouts and a
 * browser user agent, and postData_set then queues form fields before execute is called.
 * doInBackground calls the dataLoad_start hook, picks getData or postData by the post flag, stores
 * the text in returnStr and shuts the client down. onPostExecute then passes that text to
 * dataLoad. Subclasses override dataLoad_start and dataLoad, which do nothing here.
 */
package syronor.valroren.kreis.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class httpres extends AsyncTask<String, Integer, Long> {
	private static final String TAG = "httpres";

	/**
	 * Created by httpClient_set and set to null by httpClient_stop at the end of doInBackground,
	 * so it must be rebuilt with httpClient_set before getData or postData can run again.
	 */
	HttpClient httpclient;
	boolean postFlag;
	Context context;
	String url;
	List<NameValuePair> nameValuePair;
	/**
	 * Holds the body read by the last request; it stays empty until doInBackground finishes, and
	 * dataLoad receives this same value.
	 */
	public String returnStr = "";

	/**
	 * コンストラクタ
	 */
    public httpres(Context	context,String sUrl,boolean postflag){
		this.postFlag = postflag;
    	this.context = context;
		this.url = sUrl;
		if(nameValuePair == null){
			nameValuePair = new ArrayList<NameValuePair>(1);
		}
    	httpClient_set();
    }
    
    public void postData_set(String name,String data){
		if(nameValuePair == null){
			nameValuePair = new ArrayList<NameValuePair>(1);
		}
    	// Pairs keep call order and duplicates are not merged, so adding a name twice sends it
    	// twice; they must be added before execute, since postData reads the list on the
    	// background thread.
    	nameValuePair.add(new BasicNameValuePair(name,data));
    }

    /**
     * タスクのキャンセル
     */
    public void free_httpres(){
    	this.cancel(true);
    }    
    public void dataLoad_start(){
    	
    }

    /**
     * HttpClientのレスポンス処理
     */   
    public void dataLoad(String responsData){
    	
    }

    /* （非 Javadoc）
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
	@Override
	protected Long doInBackground(String... arg0) {
	     Log.i(TAG, "doInBackground");
    	// The start hook runs on the background thread before the request, so an override must not
    	// touch views.
    	dataLoad_start();
	     if(postFlag){
	     	returnStr = this.postData();
	     } else {
		     returnStr = this.getData();
	     }
	     Log.i(TAG, "miss");
		 httpClient_stop();		
	    return null;
	}	

	/**
	 * 非同期完了通知
	 */
	@Override
	protected void onPostExecute(Long result) {
		Log.i(TAG, "onPostExecute");
		this.free_httpres();
		// Runs on the UI thread. A failed GET delivers an empty string, while a POST that throws
		// IOException delivers the literal text IOException, so overrides must handle both.
		dataLoad(returnStr);
	}
	
	/**
	 * HttpClient生成
	 */
    public void httpClient_set(){
    	// Shutting down any existing client first means a second call replaces the client without
    	// leaving the old connection manager open.
    	httpClient_stop();
		this.httpclient = new DefaultHttpClient();
		HttpParams httpParams = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30*1000);
	    // A temporary WebView supplies the device browser's user agent string, so the Context must
	    // be able to create a WebView.
	    WebView web = new WebView(this.context);
	    WebSettings settings = web.getSettings();
	    String ua = settings.getUserAgentString();
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, ua);
    }

    /**
     * HttpClient解放
     */
    public void httpClient_stop(){
		if (this.httpclient != null) {
			this.httpclient.getConnectionManager().shutdown();
			this.httpclient = null;
        } 
    }

    /**
     * GETデータ通信実行
     */
    public String getData(){
    	String sReturn = "";
        try {
     	   Log.i(TAG, "getData: try" );
            //HttpClientで取得
            HttpGet objGet = new HttpGet(this.url);
            HttpResponse objResponse = this.httpclient.execute(objGet);

            // Any status below 400, including redirects, is read as a body. Higher statuses and
            // answers without a body (204, 304) return an empty string.
            if (objResponse.getStatusLine().getStatusCode() < 400 && objResponse.getEntity() != null) {
                Log.i(TAG, "getData: access " + objResponse.getStatusLine().getStatusCode() );              
                //正常にデータを取得できた
                //InputStreamにデータを取得
                InputStream objStream = objResponse.getEntity().getContent();
                //バイトデータを文字列に変換
                InputStreamReader objReader = new InputStreamReader(objStream);
                BufferedReader objBuf = new BufferedReader(objReader);
                
                //一行ずつデータを処理
                StringBuilder objJson = new StringBuilder();
                String sLine;
                // Lines are joined with no separator, so a body of two lines, ab and cd, comes
                // back as abcd; the reader uses the platform default charset.
                while((sLine = objBuf.readLine()) != null){
                    //読み取ったデータを連結
                    objJson.append(sLine);
                }
                //文字列に戻す
                sReturn = objJson.toString();
                objStream.close();

            }
        } catch (IOException ex) {
            // Failures are only logged; the caller gets the empty string, as for a status of 400
            // or above.
            Log.d(TAG, "error: " + ex);
        }
		return sReturn;
    }

    /**
     * POSTデータ通信実行
     */
    public String postData(){
        try {
        	String sReturn = "";
      	   Log.i(TAG, "postData: try" );
            //HttpClientで取得
            HttpPost httppost = new HttpPost(this.url);

            // The form body holds every pair added by postData_set before execute, in UTF-8.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
            HttpResponse objResponse = this.httpclient.execute(httppost);

            if (objResponse.getStatusLine().getStatusCode() < 400 && objResponse.getEntity() != null) {
                Log.i(TAG, "postData: access " + objResponse.getStatusLine().getStatusCode() );              
                //正常にデータを取得できた
                //InputStreamにデータを取得
                InputStream objStream = objResponse.getEntity().getContent();
                //バイトデータを文字列に変換
                InputStreamReader objReader = new InputStreamReader(objStream);
                BufferedReader objBuf = new BufferedReader(objReader);
                
                //一行ずつデータを処理
                StringBuilder objJson = new StringBuilder();
                String sLine;
                while((sLine = objBuf.readLine()) != null){
                    //読み取ったデータを連結
                    objJson.append(sLine);
                }
                //文字列に戻す
                sReturn = objJson.toString();
                objStream.close();

            }
            return sReturn;
        } catch (IOException ex) {
            Log.i(TAG, "error: " + ex.getMessage());
            ex.printStackTrace();
            // Unlike getData, an I/O failure returns the text IOException rather than an empty
            // string.
            return "IOException";
        }
    }
}
