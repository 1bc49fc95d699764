// Stand-in for the maker's ad library (syronor.webview.test): it keeps the activity and the
// language and shows no ad.
package syronor.webview.test;

import android.app.Activity;

public class syronorAdvPop {
	Activity activity;
	String language;

	public syronorAdvPop(Activity activity, String language) {
		this.activity = activity;
		this.language = language;
	}
}
