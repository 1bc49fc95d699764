package syronor.webview;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class SyronorASCT {
    static final String ASCT_URL = "http://www.publisher.example/asct/asct.html";

    /**
     * Do not use this constructor, as this is a static class.
     */
    private SyronorASCT() {
    }

    /**
     * Show the ASCT webpage in a dialog with a button labeled "Close".
     * 
     * @param activity
     *            The activity to use for this method, required for creating an
     *            AlertDialog
     */
    public static void show(Activity activity) {
        // Only the device's network state is checked here; whether the page itself answers is
        // tested later by ReachabilityTask.
        if (SyronorASCT.checkReachable(activity)) {
            activity.runOnUiThread(new CheckRunnable(activity));
        } else {
            // Both branches post to the UI thread, so show may be called from any thread.
            activity.runOnUiThread(new ReachabilityFailureRunnable(activity));
        }
    }

    /**
     * Check if a network connection exists on the device.
     * 
     * @param activity
     *            The activity to use for this method
     * @return True if the active network is connected
     */
    private static boolean checkReachable(Context activity) {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null active network, as with no connection at all, counts as unreachable.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }
}
