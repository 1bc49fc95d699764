/*
 * Runs a periodic check-in: each start asks a server, keyed by the package name, for a message
 * and, when one comes back, posts it as a status-bar notification. It then arms a one-shot wake-up
 * alarm that restarts this same service, and stops itself. onStart picks a delay group from the
 * device id. next() launches the background fetch, or goes straight to scheduling when offline.
 * Both the offline and the fetched paths end in sleepTimer(), which sets the alarm for 10:00,
 * 12:00 or 18:00 plus the group's offset. The inner AsyncTask owns the HTTP client and reports
 * back through its overridden updataOK hook.
 */
package syronor.wws.magus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class syronor_notificationService extends Service {
	private static final int TIME_HOUR18 = 18;
	private static final int TIME_HOUR12 = 12;
	private static final int TIME_HOUR10 = 10;
	/**
	 * Delay group set in onStart and read by sleepTimer to stagger the alarm time.
	 */
	int golupNo = 0;
	/**
	 * Last computed delay in milliseconds from now until the next wake-up.
	 */
	public long sleep_time;
	/**
	 * The fetch task currently in use; next() shuts down any earlier one before replacing it.
	 */
	private syronor_updata updat;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// 開始
		Log.i("syronor_notificationService", "onStart");
		TelephonyManager telephonyManager =  (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);  
		String deviceId = telephonyManager.getDeviceId();
		Log.i("deviceId=",""+deviceId);
		// Spreads devices over six groups; golupNo is always in 0..5 here, and it shifts the wake
		// time by golupNo*10 minutes. A device without telephony has no id and takes group 0.
		int hes = (deviceId == null) ? 0 : deviceId.hashCode();
		int hes_p = Math.abs(hes);
		
		golupNo = (hes_p%6);
		
		// The fetch needs golupNo already set, because every fetch result leads to sleepTimer,
		// which reads it.
		next();
	}

	@Override
	public void onDestroy() {
		Log.i("syronor_notificationService", "onDestroy");
	}

	/**
	 * Computes the delay to the next slot, hands it to the alarm and then ends the service.
	 */
	private void sleepTimer() {
		// 起動までの時間計算 开始
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		long millTime = calendar.getTimeInMillis();
		int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millsec = calendar.get(Calendar.MILLISECOND);
		Log.i("get_time", "get_time = " + hour24 + ":" + minute + ":" + second
				+ ":" + millsec);

		int time_hour;
		// Picks the next slot: before 12 the target is 12, from 12 to 17 it is 18, and from 18 on
		// it is 10 the next day.
		if (hour24 >= TIME_HOUR18) {
			time_hour = TIME_HOUR10;
		} else if (hour24 >= TIME_HOUR12) {
			time_hour = TIME_HOUR18;
		} else {
			time_hour = TIME_HOUR12;
		}
		
		// Counts one hour fewer than the whole-hour gap, because the minute, second and
		// millisecond parts fill the last hour. In the evening it wraps past midnight: at 19:xx it
		// gives 9 + 5 = 14.
		int _hour = (hour24 > time_hour) ? (time_hour-1+(24-hour24)) : ((time_hour-1 - hour24));
		// The minute, second and millisecond parts together count up to the next whole hour;
		// golupNo adds 0 to 50 minutes.
		int _minute = 59 - minute + (golupNo*10);
		int _second = 59 - second;
		// Ranges 1..1000, so at exactly hh:mm:00.000 the second and millisecond parts add up to 60
		// s. For example, at 14:20:00.000 with golupNo 2 the parts are 3 h + 59 min + 59 s + 1000
		// ms = 4 h, which lands at 18:20.
		int _millsec = 1000 - millsec;
		
		
		Log.i("limmit_time", "limmit_time = " + _hour + ":" + _minute + ":"
				+ _second + ":" + _millsec);

		// ミリ秒 秒 分 時 からひとつずつ基本となる乗数に合わせていく
		sleep_time = ((_hour * 60 * 60 * 1000) + (_minute * 60 * 1000)
				+ (_second * 1000) + _millsec);

		Log.i("sleep_time", "sleep_time = " + sleep_time);

		// アラーム開始
		alam_Service(millTime, sleep_time);

		// The service does not stay running between checks; only the alarm brings it back.
		stopSelf();
	}

	public void next() {
		Log.i("syronor_notificationService", "next");
		// Shutting down the earlier task cancels it, so only one fetch is active at a time.
		if (updat != null) {
			updat.httpClient_stop();
			updat = null;
		}
		updat = new syronor_updata() {
			@Override
			public void updataOK(String code) {
				Log.i("syronor_notificationService", "updataOK");
				// Null (an IO error) and "" (an empty body or HTTP status 400 or above) both mean
				// there is nothing to show, so the code only reschedules.
				if (code == null || code.equals("")) {
					sleepTimer();
				} else {
					String mes = "";
					String notifi_title = "";
					String notifi_mes = "";

					// The body is read as "ticker/title/message". Missing parts stay "" and
					// anything after a third slash is dropped, so "Hi/News" gives ticker "Hi",
					// title "News" and an empty text.
					String[] respons = code.split("/");
					int len = respons.length;
					if (len > 0)
						mes = respons[0];
					if (len > 1)
						notifi_title = respons[1];
					if (len > 2)
						notifi_mes = respons[2];
					notification_set(mes, notifi_title, notifi_mes);
				}
			}
		};
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// When offline, no request is made and the next check is scheduled directly.
		if ((nInfo != null) && (nInfo.isConnected() == true)) {
			Log.i("syronor_notificationService", "next1");
			if (updat != null) {
				Log.i("syronor_notificationService", "execute");
				updat.execute("start");
			}
		} else {
			sleepTimer();
		}
	}

	public void notification_set(String tickerMes, String title, String message) {
		Intent intent = new Intent();
		// 按 StatusBar 启动一个 Activity
		String pacname = getPackageName();
		// The tap target is resolved relative to this package; the PendingIntent uses request code
		// 0 and no flags.
		intent.setClassName(pacname, pacname + ".NotifActivity");

		PendingIntent pendingintent = PendingIntent.getActivity(this, 0, intent,
				0);
		// NotificationManager生成
		NotificationManager nManger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification生成
		Notification notification = new Notification();
		// 通知领域消除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置Icon
		notification.icon = R.drawable.icon;
		// tickerText 为在通知领域一瞬间显示的内容
		notification.tickerText = tickerMes;
		// 设定通知领域中显示的文言
		notification.contentIntent = pendingintent;
		notification.extras.putString(Notification.EXTRA_TITLE, title);
		notification.extras.putString(Notification.EXTRA_TEXT, message);
		// 发行通知文本
		nManger.notify(1, notification);

		// Scheduling only happens after the notification is posted, keeping the one-alarm-per-run
		// cycle.
		sleepTimer();
	}

	// 定制アラーム開始
	public void alam_Service(long nowtime, long data) {
		// アラーム開始
		Intent i = new Intent(this.getApplicationContext(),
				syronor_notificationService.class);
		// FLAG_ONE_SHOT makes the PendingIntent usable once; each run creates a fresh one.
		PendingIntent sender = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP takes an absolute wall-clock time, hence the start time is added to the
		// delay.
		am.set(AlarmManager.RTC_WAKEUP, (nowtime + data), sender);
	}

	public class syronor_updata extends AsyncTask<String, Integer, Long> {
		/** HTTPクライアント */
		HttpClient httpclient;
		private final static String CHACK_URL = "http://notify.example/link/notify/get.php?";
		private String pacName = "";
		public String returnStr = "";

		/**
		 * Caches the package name for the query string; the constructor runs on the thread that
		 * creates the task.
		 */
		public syronor_updata() {
			pacName = getPackageName();
			Log.i("pacName", "pacName = " + pacName);
		}

		/**
		 * Empty hook that the service overrides to receive the body.
		 */
		public void updataOK(String code) {
		};

		/**
		 * 非同期での処理開始
		 * 
		 * @param 開始時に渡されるパラメータ
		 * @return なし
		 */
		@Override
		protected Long doInBackground(String... arg0) {
			Log.i("syronor_notificationService", "doInBackground");
			httpClient_set();
			// パラメータ取得
			String url = CHACK_URL;
			// The package name is appended as is, without URL encoding.
			url = url + "pname=" + pacName;
			returnStr = getData(url);
			Log.i("returnStr = ", "" + returnStr);

			return null;
		}

		/**
		 * 非同期での処理終了
		 * 
		 * @param 処理結果
		 * @return なし
		 */
		@Override
		protected void onPostExecute(Long result) {
			Log.i("syronor_notificationService", "onPostExecute");

			// Runs on the main thread, so updataOK and everything it calls (notification, alarm,
			// stopSelf) run there too.
			httpClient_stop();
			// 結果を渡す
			updataOK(returnStr);
		}

		/**
		 * HTTPクライアント初期化
		 * 
		 * @param なし
		 * @return なし
		 */
		public void httpClient_set() {
			// HTTPクライアント停止
			httpClient_stop();
			// HTTPクライアント初期化
			httpclient = new DefaultHttpClient();

			// パラメータの初期化
			HttpParams params = httpclient.getParams();

			// HTTP Connection Timeout
			HttpConnectionParams.setConnectionTimeout(params, (30 * 1000));

			// HTTP socket timeout
			HttpConnectionParams.setSoTimeout(params, (30 * 1000));

		}

		/**
		 * HTTPクライアント停止
		 * 
		 * @param なし
		 * @return なし
		 */
		public void httpClient_stop() {
			// HTTPクライアントがあれば停止
			if (httpclient != null) {
				// コネクション停止
				httpclient.getConnectionManager().shutdown();
				httpclient = null; // GCのターゲットに
				// Also marks the task cancelled, which is how next() stops an earlier fetch.
				cancel(true); // 非同期処理も停止しておく
			}
		}

		/**
		 * HTTPの情報を取得。 非同期処理用 二重で起動されないように注意
		 * 
		 * @param アクセス先のURLのアドレスを文字列として入れる
		 * @return 取得したデータ
		 */
		public String getData(String url) {
			String sReturn = "";
			try {
				Log.i("getData", "try");
				InputStream objStream;
				HttpGet objGet;
				HttpResponse objResponse;
				objGet = new HttpGet(url);
				objResponse = httpclient.execute(objGet);
				// An error status returns "", not null, so the caller can tell it from a network
				// failure only by value.
				if (objResponse.getStatusLine().getStatusCode() >= 400) {
					return sReturn;
				}
				Log.i("getData", "access"
						+ objResponse.getStatusLine().getStatusCode());
				objStream = objResponse.getEntity().getContent();
				InputStreamReader objReader = new InputStreamReader(objStream);
				BufferedReader objBuf = new BufferedReader(objReader);
				StringBuilder objJson = new StringBuilder();
				String sLine;
				// readLine drops line breaks, so a multi-line body is joined with no separators.
				while ((sLine = objBuf.readLine()) != null) {
					objJson.append(sLine);
				}
				sReturn = objJson.toString();
				objStream.close();
				return sReturn;
			} catch (IOException e) {
				Log.d("error", "" + e);
			}
			// Reached only after an IOException.
			return null;
		}

	}// updata end/
}
