/*
 * Fetches this app's item list with a GET request that carries the package name, then parses the
 * reply and reports it through three callbacks that subclasses override. listGet_start checks for
 * a connected network and runs an httpres whose dataLoad override either reports an error or hands
 * the reply to item_chack. item_chack splits the reply into comma-separated code=pay=point
 * entries. Errors arrive as NO ACCESS, ACCESSERROR or the server's ERR text.
 */
package syronor.valroren.kreis.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class itemcodeGet {
	private static final String ITEM_LIST_URL = "https://android.publisher.example/app/item/getitemlist.php?";

    private httpres http;
    private Activity act;
    private String pacname;
    public void itemList(int item_cnt,String[] code_list,int[] pay,int[] point){}
    public void itemPointList(int item_cnt,String[] code_list,int[] pay,int[] point){}
    public void itemListError(String err){}

    public itemcodeGet(Activity a){
    	this.act = a;
    	pacname = act.getPackageName();
    }

    // リスト引き出し
    public void listGet_start(){
        String url = ITEM_LIST_URL + "pname=" + pacname;
        //ネット接続確認
        ConnectivityManager cm = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // Without a connected network no request is made and NO ACCESS is reported at once.
        if ( nInfo != null && nInfo.isConnected() ) {
             //リクエストを送信
        	http = new httpres(act, url, false){
        		public void dataLoad(String responsData){
                    if (responsData != null && responsData != "") {
                   	 	// エラー応答チェック
                   	 	if((responsData.equals("ERR")) && !(responsData.equals("="))){
                   	 		itemListError(responsData);
                   	 	}else{
                   	 		// An empty reply splits into one entry that fails the three-part test,
                   	 		// so it too ends as ACCESSERROR.
                   	 		String[] list_data = responsData.split(",", 0);
                   	 		try {
                   	 			item_chack(list_data);
                   	 		} catch (NumberFormatException e) {
                   	 			itemListError("ACCESSERROR");
                   	 		}
                   	 	}
                    } else {
                    	itemListError("ACCESSERROR");
                    }
        		}
        	};
        	http.execute("start");
             
        } else {
        	itemListError("NO ACCESS");
        }
    }

    /**
     * Entries that do not split into exactly three parts leave null or 0 slots in the All arrays
     * at their index. A non-numeric pay or point throws NumberFormatException, which the caller
     * reports as ACCESSERROR.
     */
    private void item_chack(String[] list_data){
    	boolean get_price = true;
    	int check_idx = 0;
    	int check_cnt = list_data.length;
    	String[] code_list = new String[check_cnt];
    	int[] point_list = new int[check_cnt];
    	int[] pay_list = new int[check_cnt];
    	String[] code_listAll = new String[check_cnt];
    	int[] point_listAll = new int[check_cnt];
    	int[] pay_listAll = new int[check_cnt];
    	// Example: for A=100=5,B=200=0,C, entry A fills slot 0 of both sets of arrays and raises
    	// check_idx to 1. B goes only into the All arrays at index 1, because its point is 0. C
    	// has one part, so index 2 stays null and 0. itemList then gets count 3 and itemPointList
    	// gets count 1.
    	for(int i = 0;i < check_cnt;i++){
    		String[] chack_str = list_data[i].split("=", 0);
    		if(chack_str.length == 3){
    			if(Integer.parseInt(chack_str[2])>0){
    				code_list[check_idx] = chack_str[0];
    				pay_list[check_idx] = Integer.parseInt(chack_str[1]);
    				point_list[check_idx] = Integer.parseInt(chack_str[2]);
    				check_idx++;    				
    			}
				code_listAll[i] = chack_str[0];
				pay_listAll[i] = Integer.parseInt(chack_str[1]);
				point_listAll[i] = Integer.parseInt(chack_str[2]);
    		}
    	}
    	// If no entry has a positive point, the whole list is rejected as ACCESSERROR, even when
    	// other entries parsed.
    	if(check_idx == 0){
    		get_price = false;
    	}
    	if(get_price){
    		itemList(check_cnt,code_listAll,pay_listAll,point_listAll);
    		itemPointList(check_idx,code_list,pay_list,point_list);
    	}else{
    		itemListError("ACCESSERROR");	
    	}
    }
}
