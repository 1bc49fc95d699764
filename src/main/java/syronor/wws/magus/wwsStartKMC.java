/*
 * Hosts the game view wwsMainA as a full-screen activity and links it to billing, item pricing and
 * an ad popup. onCreate sets the view's DPI, starts a notification service, reads the last saved
 * billing response from shared preferences, and builds two callback objects. The billing callbacks
 * write the outcome into the syronor_billing_* fields and save the response. The item-list
 * callbacks fill wwsmain.PayPointList and then set getPayPointList. The lifecycle methods pause
 * and resume sound through pause_flg. onResume and onActivityResult ask the billing object for
 * payment info.
 */
package syronor.wws.magus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import jp.syronor.activation.SyronorContainer;

import syronor.sample.pac.http.itemcodeGet;
import syronor.sample.pac.teikoku.BillingMain_syronor;
import syronor.webview.test.syronorAdvPop;

public class wwsStartKMC extends Activity {
	private wwsMainA wwsmain;
	BillingMain_syronor billingmain;
	itemcodeGet item;
	String dl_res="",uid="";
	int syronor_billing_flag = 0;//0=pending, 1=items received, -1=error, -2=not billing
	int syronor_billing_point;
	String syronor_billing_pattern = null;
	int syronor_billing_item;
	int syronor_billing_res;

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	//Item codes; bit j of syronor_billing_item / syronor_billing_res stands for syronor_item_id[j]
	final int SYRONOR_ITEM_ID_MAX = 6;
	final String[] syronor_item_id = { "kemcoit00580001", "kemcoit00580002",
			"kemcoit00580003", "kemcoit00580004","kemcoit00580005","kemcoit00580000" };

	String item_id_str = "";
	
	
	public void onCreate(Bundle savedInstanceState) {
		wwsmain = new wwsMainA(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The view gets the mean of the horizontal and vertical densities, truncated; for example
		// 320 and 317 give 318.
		wwsmain.DPI = (int)((metrics.xdpi+metrics.ydpi)/2.0f);
		super.onCreate(savedInstanceState);
		setContentView(wwsmain);
		wwsmain.KDDI = 1;
		
		//Notification Service
		Intent kon_service = new Intent(this, syronor_notificationService.class);
		startService(kon_service);

        String pacName = getPackageName();
        pref = getSharedPreferences(pacName, Context.MODE_PRIVATE);
        editor = pref.edit();
        // This is the string that save() stored after the last item_Get, or empty on first run; it
        // seeds the billing object.
        dl_res = pref.getString("DLDATA", "");
		
        uid = SyronorContainer.getSyronorID();
		billingmain = new BillingMain_syronor(this,dl_res,uid){
				@Override
				public void biillingError(String err_code) {
					// Every field is cleared so that item bits from an earlier success don't
					// outlive an error.
					syronor_billing_flag = -1;
					syronor_billing_pattern = err_code;
					syronor_billing_point = 0;
					syronor_billing_item = 0;
					syronor_billing_res = 0;
					Log.i("RESULT", err_code == null ? "null":err_code );
				}
				
				@Override
				public void item_Get(int p, String[] dlitem, String dlrespons, String dlname[]) {
					syronor_billing_flag = 1;
					syronor_billing_pattern = null;
					syronor_billing_point = p;
					syronor_billing_item = 0;
					syronor_billing_res = 0;
					
					if(dlitem != null && dlitem.length > 0){
						for(int i=0;i< dlitem.length;i++){
							for(int j=0;j<SYRONOR_ITEM_ID_MAX;j++){
								if(dlitem[i].equals(syronor_item_id[j])){
									// Bit j marks syronor_item_id[j]; for example "kemcoit00580003"
									// matches j=2 and sets 0x04. The break stops at the first
									// matching code.
									syronor_billing_item |=(0x01<<j);
									break;
								}
							}
						}
					}
					// Unlike dlitem, which needs an exact match, this is a substring search over
					// the whole response: a response containing "kemcoit00580000" sets bit 5
					// (0x20).
					if(dlrespons != null){
						for(int i=0;i<SYRONOR_ITEM_ID_MAX;i++){
							if(dlrespons.indexOf(syronor_item_id[i]) >= 0){
								syronor_billing_res |= (0x01<<i);
							}
						}
					}
					// The raw response is saved under DLDATA, so the next onCreate passes it back
					// to the billing object.
					save(dlrespons);
					Log.i("RESULT", "item_Get");
				}
				
				@Override
				public void notBilling() {
					syronor_billing_flag = -2;
					syronor_billing_pattern = null;
					syronor_billing_point = 0;
					syronor_billing_item = 0;
					syronor_billing_res = 0;
					Log.i("RESULT", "notBilling");
				}
			};
		
		item = new itemcodeGet(this) {
			
			@Override
			public void itemListError(String err_code) {
				// The flag is set on failure too, so PayPointList keeps its earlier values and
				// getPayPointList still becomes 1.
				wwsmain.getPayPointList = 1;
			}
			
			@Override
			public void itemList(int itemCnt, String[] codelist, int[] pay,
					int[] point) {
				//PayPointList holds point/pay pairs for the first five item codes
				for(int i=0;i<(SYRONOR_ITEM_ID_MAX-1);i++){
					for(int j=0;j<itemCnt;j++){
						if(syronor_item_id[i].equals(codelist[j])){
							wwsmain.PayPointList[(i<<1)]= point[j];
							wwsmain.PayPointList[(i<<1)|0x01]= pay[j];
							break;
						}
					}
				}
				wwsmain.getPayPointList = 1;
			}
		};
		
		// Any language other than ENGLISH gets "ja".
		wwsmain.adv = new syronorAdvPop(this,(wwsmain.lang == wwsMainA.Language.ENGLISH) ? "en": "ja");
	}
    public void onStart() {
        super.onStart();
    }
    
	public void onResume() {
		super.onResume();
		// Without focus, sound resumes later in onWindowFocusChanged.
		if (hasWindowFocus() && wwsmain != null){
			wwsmain.pause_flg=0;
			wwsmain.resumeSound();
		}
		// payInfo is skipped while http_flag is true.
		if (billingmain != null && !billingmain.http_flag){
			billingmain.payInfo();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus){  
        if (hasFocus && wwsmain != null){
           	wwsmain.pause_flg=0;
        	wwsmain.resumeSound();
        }
    	super.onWindowFocusChanged(hasFocus); 
    }
	
	public void onPause() {
		super.onPause();
		if (wwsmain != null){
			wwsmain.pause_flg=1;
			wwsmain.stopSound();
			wwsmain.stopV();
		}
	}

	public void onStop() {
		super.onStop();
		if (wwsmain != null){
			wwsmain.pause_flg=1;
			wwsmain.stopSound();
			wwsmain.stopV();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (wwsmain != null)
			wwsmain.onDestroy();
        // The process ends after the view's cleanup.
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
  	protected Dialog onCreateDialog(int id) {
  		// Every dialog id gives the same preference dialog.
  		return SyronorContainer.showPreference(SyronorContainer.getTarget(),this);
  	}
  	
  	
  	
	//Starts billing for the given item index (negative: no specific item)
  	public void startSyronorMarketBilling(int item_no) {
		// The flag goes back to 0 (pending) until a callback sets 1, -1 or -2.
		syronor_billing_flag = 0;
		item_id_str = "";
		// item_no must be below SYRONOR_ITEM_ID_MAX, or the array access throws.
		if(item_no >= 0)
			item_id_str = syronor_item_id[item_no];
		else
			item_id_str = "";
  		
  		// The runnable reads the item_id_str field when it runs, not when it is posted, so a
  		// second call before then changes which item is billed.
  		runOnUiThread(new Runnable() {
			public void run() {
				billingmain.start_Billing(item_id_str);
			}
		});
	}
  	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if(data != null){
				String res = data.getStringExtra("RESPONS");
				Log.i("onActivityResult", res);
				// Only the exact string "RESULT" queries payment info again; any other string goes
				// to payInfo_error unchanged, and a missing Intent passes null.
				if(res.equals("RESULT"))
					billingmain.payInfo();
				else
					billingmain.payInfo_error(res);
			}else{
				billingmain.payInfo_error(null);
			}

			break;
		}
	}

	public void save(String dat){
		editor.putString("DLDATA", dat);
		// commit writes synchronously, so the value is stored before item_Get logs and returns.
		editor.commit();
	}

	public void Toast_messegDraw(String text){
		Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
	}
}
