/*
 * On click, it closes its dialog and reruns SyronorASCT.show, so the connectivity check and, if
 * connected, the reachability request start over.
 */
package syronor.webview;

import android.app.Activity;
import android.content.DialogInterface;

class ExceptionRetryListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    ExceptionRetryListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SyronorASCT.show(activity);
    }
}
