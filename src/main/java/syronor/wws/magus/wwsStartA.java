/*
 * Hosts the game view wwsMainA as a full-screen activity and connects it to in-app billing, item
 * price lookup, an ad popup, the preference dialog and toasts. onCreate builds the view, restores
 * the last billing response from private preferences and picks a billing implementation by API
 * level. It also wires anonymous callbacks that write results into the syronor_billing_* fields
 * and into the view's price table. The lifecycle callbacks toggle the view's pause flag and sound.
 * Destroying the activity ends the whole process.
 */
package syronor.wws.magus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import jp.syronor.activation.SyronorContainer;

import syronor.sample.pac.BillingMain;
import syronor.sample.pac.BillingV3Main;
import syronor.sample.pac.http.itemcodeGet;
import syronor.webview.test.syronorAdvPop;

public class wwsStartA extends Activity {
	private wwsMainA wwsmain;
	BillingMain billingmain;
	itemcodeGet item;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	String dl_res = "";
	String uid = "";
	int syronor_billing_flag = 0;
	/**
	 * Points value passed to item_Get; 0 after any other outcome.
	 */
	int syronor_billing_point = 0;
	/**
	 * Error code from biillingError; null on every other outcome.
	 */
	String syronor_billing_pattern = null;
	/**
	 * Bitmask of bought items; bit n matches syronor_item_id[n].
	 */
	int syronor_billing_item = 0;
	/**
	 * Bitmask of table ids found anywhere in the raw billing response.
	 */
	int syronor_billing_res = 0;
	/**
	 * Equals the id table's length and bounds every loop over it.
	 */
	final int SYRONOR_ITEM_ID_MAX = 6;
	/**
	 * Position in this table is both the bit number in the masks and the item_no accepted by
	 * startSyronorMarketBilling.
	 */
	final String[] syronor_item_id = new String[] {
		"kemcoit00580001",
		"kemcoit00580002",
		"kemcoit00580003",
		"kemcoit00580004",
		"kemcoit00580005",
		"kemcoit00580000",
	};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		wwsmain = new wwsMainA(this);
		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// フルスクリーン表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The mean of the horizontal and vertical density is stored on the view before it is
		// attached.
		wwsmain.DPI = (int)((dm.xdpi + dm.ydpi) / 2);
	
		// requestWindowFeature must run before setContentView, so the window flags are set first.
		super.onCreate(savedInstanceState);

		setContentView(wwsmain);
		wwsmain.KDDI = 1;
		String pacName = this.getPackageName();

		// Private preferences file named after the package; it holds the key DLDATA written by
		// save().
		pref = this.getSharedPreferences(pacName,Context.MODE_PRIVATE);
		editor = pref.edit();
		
		// Empty on first launch; otherwise it is the response saved by the last item_Get and is
		// handed back to the billing object.
		dl_res = pref.getString("DLDATA", "");

		// API level above 7 selects BillingV3Main. The two anonymous subclasses have identical
		// bodies, so a change to one must be made to the other.
		if(Build.VERSION.SDK_INT > 7) {
            billingmain = new BillingV3Main(this, dl_res) {
                public void notBilling() {
                    // syronor_billing_flag is 0 while a purchase is pending, 1 on success, -1 on
                    // error and -2 when billing is not available.
                    syronor_billing_flag = -2;
                    syronor_billing_pattern = null;
                    syronor_billing_point = 0;
                    syronor_billing_item = 0;
                    syronor_billing_res = 0;
                    Log.i("RESULT", "notBilling");
                }
                
                // Sets bit ij of syronor_billing_item for each bought id equal to syronor_item_id[ij].
                // An id at index 1 alone gives 2.
                public void item_Get(int p, String[] dlitem, String dlrespons, String[] flagitem) {
                    syronor_billing_flag = 1;
                    syronor_billing_pattern = null;
                    syronor_billing_point = p;
                    syronor_billing_item = 0;
                    syronor_billing_res = 0;
                    // The inner break lets each bought id set at most one bit; ids not in the
                    // table set none.
                    if (dlitem != null && dlitem.length > 0) {
                        int ii, ij;
                        for (ii = 0; ii < dlitem.length; ++ii) {
                            for (ij = 0; ij < SYRONOR_ITEM_ID_MAX; ++ij) {
                                if (dlitem[ii].equals(syronor_item_id[ij])) {
                                    syronor_billing_item |= 1 << ij;
                                    break;
                                }
                            }
                        }
                    }
                    if (dlrespons != null) {
                        int ij;
                        for (ij = 0; ij < SYRONOR_ITEM_ID_MAX; ++ij) {
                            // Substring matching sets a bit for any table id that appears in the
                            // response, however the response is delimited.
                            if (dlrespons.indexOf(syronor_item_id[ij]) >= 0) {
                                syronor_billing_res |= 1 << ij;
                            }
                        }
                    }
                    // Stores the raw response so the next onCreate can pass it back to the billing
                    // object.
                    save(dlrespons);

                    Log.i("RESULT", "item_Get");
                }
                
                public void biillingError(String err_code) {
                    syronor_billing_flag = -1;
                    syronor_billing_pattern = err_code;
                    syronor_billing_point = 0;
                    syronor_billing_item = 0;
                    syronor_billing_res = 0;
                    Log.i("RESULT", ((err_code == null) ? "null" : err_code));
                }
            };
        } else {
            // Older API levels get the original billing class, with the same callbacks.
            billingmain = new BillingMain(this, dl_res) {
                public void notBilling() {
                    syronor_billing_flag = -2;
                    syronor_billing_pattern = null;
                    syronor_billing_point = 0;
                    syronor_billing_item = 0;
                    syronor_billing_res = 0;
                    Log.i("RESULT", "notBilling");
                }
                
                public void item_Get(int p, String[] dlitem, String dlrespons, String[] flagitem) {
                    syronor_billing_flag = 1;
                    syronor_billing_pattern = null;
                    syronor_billing_point = p;
                    syronor_billing_item = 0;
                    syronor_billing_res = 0;
                    if (dlitem != null && dlitem.length > 0) {
                        int ii, ij;
                        for (ii = 0; ii < dlitem.length; ++ii) {
                            for (ij = 0; ij < SYRONOR_ITEM_ID_MAX; ++ij) {
                                if (dlitem[ii].equals(syronor_item_id[ij])) {
                                    syronor_billing_item |= 1 << ij;
                                    break;
                                }
                            }
                        }
                    }
                    if (dlrespons != null) {
                        int ij;
                        for (ij = 0; ij < SYRONOR_ITEM_ID_MAX; ++ij) {
                            if (dlrespons.indexOf(syronor_item_id[ij]) >= 0) {
                                syronor_billing_res |= 1 << ij;
                            }
                        }
                    }
                    save(dlrespons);

                    Log.i("RESULT", "item_Get");
                }
                
                public void biillingError(String err_code) {
                    syronor_billing_flag = -1;
                    syronor_billing_pattern = err_code;
                    syronor_billing_point = 0;
                    syronor_billing_item = 0;
                    syronor_billing_res = 0;
                    Log.i("RESULT", ((err_code == null) ? "null" : err_code));
                }
            };
        }
		
		// 有償情報取得
		item = new itemcodeGet(this) {
			public void itemList(int itemCnt, String[] codelist, int[] pay, int[] point) {
				int idx,i;
				// The loop stops one short of the table length, so the last id never gets a price.
				// Each id that is found fills a pair of slots: for idx 2, PayPointList[4] gets the
				// points and [5] gets the price. Ids that are not found keep their old values.
				for (idx = 0; idx < SYRONOR_ITEM_ID_MAX - 1; ++idx) {
					for (i = 0; i < itemCnt; ++i) {
						if (syronor_item_id[idx].equals(codelist[i])) {
							wwsmain.PayPointList[(idx << 1)] = point[i];
							wwsmain.PayPointList[(idx << 1) | 1] = pay[i];
							break;
						}
					}
				}
				// Set on both success and error, so it means the lookup has finished, not that it
				// succeeded.
				wwsmain.getPayPointList = 1;
			}
			public void itemListError(String err_code) {
				wwsmain.getPayPointList = 1;
			}
		};
			
		// The ad popup's language follows the view's language setting: English gives "en", and any
		// other value gives "ja".
		wwsmain.adv = new syronorAdvPop(this,(wwsmain.lang==wwsMainA.Language.ENGLISH)?"en":"ja");
	}

	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes only if the window already has focus; otherwise onWindowFocusChanged does it
		// when focus arrives.
		if (this.hasWindowFocus() && wwsmain != null) {
			wwsmain.pause_flg = 0;
			wwsmain.resumeSound();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && wwsmain != null) {
			wwsmain.pause_flg = 0;
			wwsmain.resumeSound();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both onPause and onStop pause the view, so the cleanup can run twice in a row.
		if (wwsmain != null) {
			wwsmain.pause_flg = 1;
			wwsmain.stopSound();
			wwsmain.stopV();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (wwsmain != null) {
			wwsmain.pause_flg = 1;
			wwsmain.stopSound();
			wwsmain.stopV();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wwsmain != null)
			wwsmain.onDestroy();
		// After the view cleans up, the process is killed, so no static state survives into the
		// next launch.
		Process.killProcess(Process.myPid());
	}

	/**
	 * 環境設定ダイアログ表示
	 */
	protected Dialog onCreateDialog(int id) {
		// Every dialog id yields the same preference dialog.
		return SyronorContainer.showPreference(SyronorContainer.getTarget(),
				wwsStartA.this);
	}
	public void startSyronorMarketBilling(final int item_no) {
		// Marks the request as pending before the posted start runs on the UI thread.
		syronor_billing_flag = 0;
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// item_no must be below the table length; a negative value starts billing with an
				// empty id.
				if (item_no >= 0) 
					billingmain.start_Billing(syronor_item_id[item_no]);
				else
					billingmain.start_Billing("");
			}
		});
	}
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		// Only request code 0 is handled; other results are ignored.
		case 0:
			//getActivityのsetResultのデータをIntent型で返す
			if(data != null){
				String res = data.getStringExtra("RESPONS");
				Log.i("onActivityResult", res);
				// An exact "RESULT" confirms the purchase; any other string is passed on as the
				// error code, and a missing Intent reports a null error.
				if(res.equals("RESULT")){
					billingmain.payInfo();
					
				}else{
					billingmain.payInfo_error(res);
				}
			}else {
				billingmain.payInfo_error(null);
			}
			break;
		default:
			break;
		}
	}
	public void save(String data){
		editor.putString("DLDATA", data); // データを入れる
		// commit writes synchronously and blocks until the value is stored.
		editor.commit();
	}
	public void Toast_messegDraw(String mses){
		Toast.makeText(this, mses, Toast.LENGTH_SHORT).show();
	}
}
