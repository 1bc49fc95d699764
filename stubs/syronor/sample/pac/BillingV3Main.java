// Stand-in for the maker's billing library: the variant for SDK levels above 7, here the same
// as BillingMain.
package syronor.sample.pac;

import android.app.Activity;

public abstract class BillingV3Main extends BillingMain {
	public BillingV3Main(Activity activity, String savedResponse) {
		super(activity, savedResponse);
	}
}
