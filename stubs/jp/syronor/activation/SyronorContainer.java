// Stand-in for the maker's activation library (jp.syronor.activation), which can't be had here:
// no account and no activation server, only the calls that the activities make.
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;

public final class SyronorContainer {
	private SyronorContainer() {
	}

	/** No account here: an empty ID. */
	public static String getSyronorID() {
		return "";
	}

	/** The store the preferences are for; there is only this one. */
	public static int getTarget() {
		return 0;
	}

	/** 環境設定ダイアログ: a plain dialog with a close button. */
	public static AlertDialog showPreference(int target, Activity activity) {
		return new AlertDialog.Builder(activity).setTitle("環境設定")
				.setPositiveButton("閉じる", null).create();
	}
}
