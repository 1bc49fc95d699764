/*
 * Sends an HTTP GET to SyronorASCT.ASCT_URL off the UI thread while a spinner is shown, then posts
 * a UI-thread runnable picked by the outcome. A status below 400 gets PageRunnable, 400 or above
 * gets ErrorPageRunnable, and a thrown exception gets ExceptionRunnable. onPreExecute and
 * onPostExecute both run on the UI thread and share the progressDialog field.
 */
package syronor.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ReachabilityTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    /**
     * Created in onPreExecute and set back to null whenever it is dismissed.
     */
    private ProgressDialog progressDialog = null;

    ReachabilityTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("サイトを開いています");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpClient http = new DefaultHttpClient();
        HttpGet get = new HttpGet(SyronorASCT.ASCT_URL);
        try {
            HttpResponse response = http.execute(get);
            StatusLine status = response.getStatusLine();
            // Example: 404 or 500 takes the error branch, while 200 or 302 opens the page.
            if (status.getStatusCode() >= 400) {
                activity.runOnUiThread(new ErrorPageRunnable(activity));
            } else {
                activity.runOnUiThread(new PageRunnable(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure inside execute lands here instead of in either status branch.
            activity.runOnUiThread(new ExceptionRunnable(activity));
        } finally {
            // Runs on every path and releases the client's connections, whether the request
            // succeeded or threw.
            http.getConnectionManager().shutdown();
        }
        return null;
    }

}
