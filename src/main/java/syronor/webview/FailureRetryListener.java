/*
 * Dialog button handler that dismisses its dialog and restarts the flow through SyronorASCT.show;
 * the which argument is ignored, so any button retries.
 */
package syronor.webview;

import android.app.Activity;
import android.content.DialogInterface;

class FailureRetryListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    FailureRetryListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SyronorASCT.show(activity);
    }

}
