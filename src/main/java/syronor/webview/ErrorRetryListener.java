/*
 * Dialog button handler that retries: it dismisses the clicked dialog and calls SyronorASCT.show
 * again, which rechecks the network before anything else appears.
 */
package syronor.webview;

import android.app.Activity;
import android.content.DialogInterface;

class ErrorRetryListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    ErrorRetryListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SyronorASCT.show(activity);
    }

}
