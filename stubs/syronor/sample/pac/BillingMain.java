// Stand-in for the maker's billing library (syronor.sample.pac), which can't be had here.
// There is no store: nothing is ever paid, and the callbacks report that.
package syronor.sample.pac;

import android.app.Activity;

public abstract class BillingMain {
	/** true while a request to the store is in flight; never here. */
	public boolean http_flag = false;

	/** The saved response of the last launch; no store here to check it against. */
	public BillingMain(Activity activity, String savedResponse) {
	}

	public abstract void notBilling();

	public abstract void item_Get(int p, String[] dlitem, String dlrespons, String[] flagitem);

	public abstract void biillingError(String err_code);

	/** No store here, so billing is not available. */
	public void start_Billing(String id) {
		notBilling();
	}

	/** Unpaid: no points, no items and an empty response. */
	public void payInfo() {
		item_Get(0, new String[0], "", new String[0]);
	}

	public void payInfo_error(String err_code) {
		biillingError(err_code);
	}
}
