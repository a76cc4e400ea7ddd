/*
 * Shows one modal dialog at a time, driven entirely by static state. A caller first fills that
 * state with dialog (a list of choices, after ItemTable), dialog_pause (a spinner) or
 * dialog_normal (one or two buttons), then this activity is started and builds the dialog in its
 * first onResume. The answer comes back through the static result_ans, and every answer path
 * finishes the activity. dialog_pause_stop_ctrl lets the caller poll whether a dialog is still
 * starting or open. Because the state is static, a new request overwrites the previous one.
 */
package syronor.valroren.kreis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/*
Intentじゃなければ動かないダイアログ
*/
public class spcAlertDialog extends Activity{
	
	//デバッグログタグ	
	private static final String TAG = "spcAlertDialog";
	
	public static String str_btn2 = null;
	public static String str_btn1 = null;
	
	/**
	 * Button modes for dialog_normal: DMODE_OK shows only the positive button, DMODE_END makes the
	 * buttons set application_finish, and DMODE_ANS is written once a button has been pressed.
	 */
	static final int DMODE_ANS = -2;
	static final int DMODE_OK = 2;
	static final int DMODE_NOR = 0;
	static final int DMODE_END = 1;
	static final int DMODE_NULL = -1;	
	public static int normal_dialog_mode = DMODE_NULL;
	public static int application_finish = 0;
	public static ProgressDialog progressDialog = null;
	public static AlertDialog.Builder dialog = null;
	public static AlertDialog adialog = null;
	
	static CharSequence[] item = null;	
	static String[] str_item = null;	
	static spcAlertDialog acti = null;	
	static int mode_flg;
	static int ans;
	
	static int make_flg;
	
	public static String str_title = null;
	public static String str_msg = null;
	public static String str_ret  = null;
	
	/**
	 * Stays -1 until answered, then holds the list position in list mode, 0 or 1 for the positive
	 * or negative button, -2 for the list dialog's return button, or -3 when the activity was left
	 * without an answer.
	 */
	public static int result_ans = -1;
	
	/**
	 * create_flg is 1 while an instance owns the dialog, and a second instance created meanwhile
	 * finishes in onCreate. create_wait counts polls that still report busy, covering the gap
	 * before the activity starts or after it closes.
	 */
	static int create_flg = 0;
	static int create_wait = 0;	
	/**
	 * Set by the last dialog, dialog_pause or dialog_normal call: 0 is the list, 1 the progress
	 * spinner, and any other value the button dialog.
	 */
	static int mode = -1;

	/**
	 * Set by onCreate and cleared by the next onResume, so the dialog is built only once per
	 * instance; later resumes only refocus the list.
	 */
	static int onCreateFlg = 0;
	
	static int sys_width = 0;
	static int sys_height = 0;
	static int draw_bai = 0;
	static ListView listview = null;
	
	/**
	 * Activity が生成されたときのコールバック
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if(create_flg == 0){
			DisplayMetrics dm = new DisplayMetrics();
		    Display disp=getWindowManager().getDefaultDisplay();
		    disp.getMetrics(dm);		
			sys_width = dm.widthPixels;
			sys_height = dm.heightPixels;
	        // The width is made the longer side, so the size test ignores orientation. A 1080 by
	        // 1920 portrait screen becomes 1920 by 1080 and gets draw_bai 1, while 480 by 800
	        // becomes 800 by 480 and gets 0.
	        if(sys_width < sys_height){
	        	int temp = sys_height;
	        	sys_height = sys_width;
	        	sys_width = temp;
	        }
	        draw_bai = 0;
	        if(sys_width >= 1000 || sys_height >= 800){
	        	draw_bai = 1;
	        }
			
			create_wait = 0;
	        create_flg = 1;
			mode_flg = 1;
			acti = this;

			onCreateFlg = 1;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


        }else{
        	finish();	
        }

	}
	
	/**
	 * 画面設定変更時のコールバック
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Activity がFrontの時のコールバック
	 */
    @Override
    public void onResume(){
    	super.onResume();
    	if(onCreateFlg != 0){
			onCreateFlg = 0;
	    	if(mode == 0){
	        	
				// The list dialog is built only while the static builder is null; onDestroy clears
				// it for the next request.
				if(dialog == null)
	        	{			
					LayoutInflater factory = LayoutInflater.from(this);
					View view;
					Resources resources = getResources();						
					
					if(draw_bai != 0){
						view = factory.inflate(resources.getIdentifier("b_list", "layout", "syronor.valroren.kreis"),  null);
					}else{
						view = factory.inflate( resources.getIdentifier("list", "layout", "syronor.valroren.kreis") ,  null);
					}
					dialog = new AlertDialog.Builder(acti);				
					dialog.setTitle(str_title);
					dialog.setView(view);
					dialog.setNegativeButton(str_ret,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int Which)
								{
									result_ans = DMODE_ANS;
									dialog.dismiss();
									create_flg = 0;
									create_wait = 3;
									acti.finish();
								}
							}
						);
					
					dialog.setCancelable (false);						
					
					Dialog dlg;
					dlg = adialog = dialog.create();			
					dlg.show();			
					listview = null;
					if(draw_bai != 0){
						listview = (ListView)view.findViewById( resources.getIdentifier("Blist", "id", "syronor.valroren.kreis") );
					}else{
						listview = (ListView)view.findViewById( resources.getIdentifier("list", "id", "syronor.valroren.kreis") );
					}
					int xml_id = 0;
					if(draw_bai != 0){
						xml_id = resources.getIdentifier("b_listtext", "layout", "syronor.valroren.kreis");
					}else{
						xml_id = resources.getIdentifier("listtext", "layout", "syronor.valroren.kreis");
					}
					// The list shows str_item as filled by ItemTable, which must be called before
					// the activity is started in list mode.
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, xml_id,str_item);			
					listview.setAdapter(arrayAdapter);					
					listview.setOnItemClickListener( new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, View view, int position, long id){
							result_ans = position;
							dlg.dismiss();
							create_flg = 0;
							create_wait = 3;
							acti.finish();
						}				
					});					
					listview.requestLayout();
					view.requestLayout();	
				}
	    		
	    	}else if(mode == 1){
	    		// The spinner has no button, is not cancelable, and is created only while
	    		// progressDialog is null.
	    		if(progressDialog == null)
	        	{
	    			progressDialog = new ProgressDialog(acti);
	        		progressDialog.setTitle(str_title);
	        		progressDialog.setMessage(str_msg);
	        		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        		progressDialog.setCancelable(false);
	        		progressDialog.show();
	        	}
	    	}else{
	    		dialog = new AlertDialog.Builder(acti);			
				dialog.setTitle(str_title);
				dialog.setMessage(str_msg);
				dialog.setPositiveButton(str_btn1,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int Which)
							{
								dialog.dismiss();
								result_ans = 0;
								// With DMODE_END, a positive answer sets application_finish to 1
								// and a negative one sets it to 0; the other modes only record the
								// result.
								switch(normal_dialog_mode){
								case DMODE_END:
									application_finish = 1;
									break;
								}
								normal_dialog_mode = DMODE_ANS;
								create_flg = 0;
								create_wait = 3;
								acti.finish();
							}
						}
					);

				// With DMODE_OK only the positive button exists, so a button press can only set
				// result_ans to 0.
				if(normal_dialog_mode != DMODE_OK){
					dialog.setNegativeButton(str_btn2,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int Which)
							{
								dialog.dismiss();
								result_ans = 1;
								switch(normal_dialog_mode){
								case DMODE_END:
									application_finish = 0;
									break;
								}
								normal_dialog_mode = DMODE_ANS;
								create_flg = 0;
								create_wait = 3;
								acti.finish();
							}
						}
					);
				}
				dialog.setCancelable (false);
				adialog = dialog.show();
	    	}
    	}else if(listview != null){
    		listview.setFocusable(true);
    		listview.requestFocus();
    	}
    }


    /**
     * Activity の終了時のコールバック
     */
    @Override
    public void onDestroy() {
		super.onDestroy();
		// Static UI references are cleared so they do not outlive this activity and block the next
		// build; a duplicate that closed itself in onCreate leaves the shown instance's alone.
		if(acti != this) return;
		dialog = null;
		adialog = null;
		item = null;
		str_item = null;
		listview = null;
		mode_flg = 0;
		create_flg = 0;
    }

	/**
	 * Activity 待避時のコールバック
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen without an answer counts as result -3 and closes the activity and its
		// dialog, so the caller is not left waiting.
		if(result_ans == -1){
			result_ans = -3;
			if(adialog != null) adialog.dismiss();
			create_flg = 0;
			create_wait = 3;
			acti.finish();
		}
	}

	/**
	 * ItemTable()
	 * 
	 * ダイアログに項目を追加する文字表を用意する
	 * 
	 * @param table 表内容
	 * @param cnt 項目数
	 * 
	 * @return 常に0
	 */		
	static public int ItemTable(String[] table, int cnt){
		// Copies the first cnt strings of table into both arrays, replacing any earlier set. table
		// needs at least cnt entries, or the loop throws ArrayIndexOutOfBoundsException; a cnt of
		// 0 gives an empty list.
		if(item!=null){
			item = null;	
		}
		if(str_item!=null){
			str_item = null;
		}
		str_item = new String[cnt];
		
		item = new CharSequence[cnt];

		for(int i=0;i<cnt;i++){
			item[i] = table[i];
			str_item[i] = table[i];
		}
		
		return 0;
	}
	
	/**
	 * dialog()
	 * 
	 * ダイアログを表示させる
	 * 
	 */		
	static public void dialog(String title,String ret){
		str_title = title;		
		str_ret = ret;
		result_ans = -1;
		
		mode = 0;	
		create_flg = 0;
		create_wait = 3;
		application_finish = 0;
	}

	/**
	 * dialog_pause()
	 * 
	 * ダイアログを表示させる
	 * 
	 */		
	static public void dialog_pause(String title,String wait){
		str_title = title;		
		str_msg = wait;
		result_ans = -1;
		
		mode = 1;	
		create_flg = 0;
		create_wait = 3;
		application_finish = 0;
	}
	
	/**
	 * dialog_normal()
	 * 
	 * ダイアログを表示させる
	 * 
	 */		
	static public void dialog_normal(String title,String msg,String button1,String button2,int button_mode){
		str_title = title;		
		str_msg = msg;
		str_btn1 = button1;
		str_btn2 = button2;
		result_ans = -1;
		
		mode = 2;	
		normal_dialog_mode = button_mode;
		create_flg = 0;
		create_wait = 3;
		application_finish = 0;
	}
	
	/**
	 * dialog_pause_stop_ctrl()
	 * 
	 * ダイアログ制御
	 * 
	 */		
	static public int dialog_pause_stop_ctrl(int dlg_ctrl_flg){
		int ret_flg = 0;
		// Each request or answer leaves create_flg at 0 and create_wait at 3, so the next three
		// calls return 1 while counting down. After that, the result is create_flg: 1 while an
		// instance is up and 0 once it has closed. After a button press, for example, the calls
		// return 1, 1, 1 and then 0.
		if(create_flg == 0 && create_wait > 0)
		{
			create_wait -= 1;			
			ret_flg = 1;
		}else{
			ret_flg = create_flg;
		}
		
		return ret_flg;
	}
}
