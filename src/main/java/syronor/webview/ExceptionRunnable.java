/*
 * Shows, when run, a dialog saying communication failed; its retry button goes to
 * ExceptionRetryListener, and its close button has no listener, so it only dismisses.
 */
package syronor.webview;

import android.app.Activity;
import android.app.AlertDialog;

class ExceptionRunnable implements Runnable {
    private final Activity activity;

    ExceptionRunnable(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        // Retrying dismisses this dialog and starts over with SyronorASCT.show.
        new AlertDialog.Builder(activity).setMessage("通信に失敗しました")
                .setPositiveButton("再試行", new ExceptionRetryListener(activity))
                .setNegativeButton("閉じる", null).show();
    }

}
