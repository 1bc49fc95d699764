// Stand-in for the maker's item price list (syronor.sample.pac.http), which can't be fetched
// here: it reports an error on the UI thread.
package syronor.sample.pac.http;

import android.app.Activity;

public abstract class itemcodeGet {
	public itemcodeGet(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				itemListError("no price list server");
			}
		});
	}

	public abstract void itemList(int itemCnt, String[] codelist, int[] pay, int[] point);

	public abstract void itemListError(String err_code);
}
