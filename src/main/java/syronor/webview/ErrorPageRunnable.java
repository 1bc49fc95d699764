/*
 * Shows, when run, a dialog saying the page could not be opened; its retry button goes to
 * ErrorRetryListener, and its close button has no listener, so it only dismisses.
 */
package syronor.webview;

import android.app.Activity;
import android.app.AlertDialog;

class ErrorPageRunnable implements Runnable {
    private final Activity activity;

    ErrorPageRunnable(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        // Retrying dismisses this dialog and starts over with SyronorASCT.show.
        new AlertDialog.Builder(activity).setMessage("ページを開けませんでした")
                .setPositiveButton("再試行", new ErrorRetryListener(activity))
                .setNegativeButton("閉じる", null).show();
    }

}
