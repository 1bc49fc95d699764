/*
 * Run on the UI thread by SyronorASCT.show, this creates a fresh ReachabilityTask on each run,
 * since an AsyncTask can execute only once.
 */
package syronor.webview;

import android.app.Activity;
import android.os.AsyncTask;

class CheckRunnable implements Runnable {
    private final Activity activity;

    CheckRunnable(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        AsyncTask<Void, Void, Void> task = new ReachabilityTask(activity);
        task.execute();
    }
}
