/*
 * Shows, when run, a dialog saying no network is connected; its retry button goes to
 * FailureRetryListener, and its close button has no listener, so it only dismisses the dialog.
 */
package syronor.webview;

import android.app.Activity;
import android.app.AlertDialog;

class ReachabilityFailureRunnable implements Runnable {
    private final Activity activity;

    ReachabilityFailureRunnable(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        // Retrying dismisses this dialog and starts over with SyronorASCT.show.
        new AlertDialog.Builder(activity).setMessage("ネットワークに接続されていません")
                .setPositiveButton("再試行", new FailureRetryListener(activity))
                .setNegativeButton("閉じる", null).show();
    }

}
