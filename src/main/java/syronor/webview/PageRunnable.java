/*
 * On the UI thread, it builds and shows an AlertDialog whose only content is a WebView loading
 * SyronorASCT.ASCT_URL, with one button.
 */
package syronor.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageRunnable implements Runnable {
    private final Activity activity;

    PageRunnable(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        WebView web = new WebView(activity);
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing URLs
        // to another app.
        web.setWebViewClient(new WebViewClient());
        web.pageUp(false);
        web.pageDown(false);
        web.loadUrl(SyronorASCT.ASCT_URL);
        // With a null listener, the button only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton("閉じる", null).create();
        dialog.setView(web, 0, 0, 0, 0);
        dialog.show();
    }

}
