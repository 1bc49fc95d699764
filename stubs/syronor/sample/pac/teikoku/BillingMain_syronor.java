// Stand-in for the maker's billing library: the variant with the account's uid, here the same
// as BillingMain.
package syronor.sample.pac.teikoku;

import android.app.Activity;

import syronor.sample.pac.BillingMain;

public abstract class BillingMain_syronor extends BillingMain {
	public BillingMain_syronor(Activity activity, String savedResponse, String uid) {
		super(activity, savedResponse);
	}
}
