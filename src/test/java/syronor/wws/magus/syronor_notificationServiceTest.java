/*
 * Tests syronor_notificationService under Robolectric, sending one start command per test and
 * waiting until the service stops itself. With a network, the service requests
 * /link/notify/get.php for the package from the local server. It splits a non-empty reply on
 * slashes into ticker, title and text and posts one notification that opens wwsStartKMC. Each case
 * shown here, with or without a reply, network or device ID, ends with an alarm that starts the
 * service again. The alarm time is checked against the default time zone, which is moved so the
 * clock falls into each wake window.
 */
package syronor.wws.magus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import syronor.LocalServer;

/** One run of the notification service, as the alarm or wwsStartKMC starts it. */
@RunWith(RobolectricTestRunner.class)
public class syronor_notificationServiceTest {
	// "353490069873314".hashCode() gives group 3: the alarm aims 30 minutes after the hour
	private static final String DEVICE_ID = "353490069873314";

	/**
	 * Services come from the Robolectric application, so their shadows record what the service
	 * posts and schedules.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	@Before
	public void device() {
		// A fixed device ID makes the group, and with it the alarm's minute offset, known in
		// advance: group 3 gives 30 minutes.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	/** Starts the service and waits until it has stopped itself. */
	private ServiceController<syronor_notificationService> run() throws InterruptedException {
		// create runs onCreate, and startCommand(0, 1) runs onStartCommand with flags 0 and start
		// id 1, as the system would.
		ServiceController<syronor_notificationService> controller = Robolectric.buildService(syronor_notificationService.class).create().startCommand(0, 1);
		// Idles the main looper while the service's background work posts to it. The assert after
		// it fails if 1000 rounds of 10 ms pass before the service stops itself.
		LocalServer.idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		return controller;
	}

	/**
	 * Fails unless exactly one notification was posted.
	 */
	private Notification only() {
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	/** Takes the alarm that the run set, which starts the service again. */
	private long alarm() {
		// The next scheduled alarm must target this service class; its trigger time is returned.
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(syronor_notificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm.getTriggerAtMs();
	}

	private void noNetwork() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void replyPostsTheNotificationThatOpensTheGame() throws Exception {
		try (LocalServer server = new LocalServer(200, "Ticker/Title/Text")) {
			// Taken before the run, so the alarm has to fall strictly later.
			long before = System.currentTimeMillis();
			run();
			// The single request names the package in pname.
			assertEquals("/link/notify/get.php?pname=syronor.wws.magus", server.requests.get(0));
			Notification notification = only();
			assertEquals("Ticker", notification.tickerText.toString());
			assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(R.drawable.icon, notification.icon);
			assertNotNull(app.getDrawable(notification.icon));
			// Auto-cancel means tapping the notification removes it.
			assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			// targetActivity is set only for a manifest alias, so the open intent resolves through
			// an alias whose target is wwsStartKMC.
			ResolveInfo resolved = app.getPackageManager().resolveActivity(open, 0);
			assertEquals(wwsStartKMC.class.getName(), resolved.activityInfo.targetActivity);
			assertTrue(alarm() > before);
		}
	}

	@Test
	public void replyOfOnePartLeavesTitleAndTextEmpty() throws Exception {
		// A reply with no slash still gives a ticker; title and text are empty strings, not null.
		try (LocalServer server = new LocalServer(200, "Ticker")) {
			run();
			Notification notification = only();
			assertEquals("Ticker", notification.tickerText.toString());
			assertEquals("", notification.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("", notification.extras.getString(Notification.EXTRA_TEXT));
		}
	}

	@Test
	public void emptyReplyOrErrorPostsNothingAndSetsTheAlarm() throws Exception {
		// An empty 200 reply and a 404 both post nothing. The server counts one request for each,
		// so the service did ask.
		for (int status : new int[] { 200, 404 }) {
			try (LocalServer server = new LocalServer(status, "")) {
				long before = System.currentTimeMillis();
				run();
				assertEquals(1, server.requests.size());
				assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
				assertTrue(alarm() > before);
			}
		}
	}

	@Test
	public void noNetworkFetchesNothingAndSetsTheAlarm() throws Exception {
		// With no active network, the service never reaches the server.
		noNetwork();
		try (LocalServer server = new LocalServer(200, "Ticker/Title/Text")) {
			long before = System.currentTimeMillis();
			run();
			assertTrue(server.requests.isEmpty());
			assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
			assertTrue(alarm() > before);
		}
	}

	@Test
	public void deviceWithoutTelephonyStillSetsTheAlarm() throws Exception {
		// A null device ID still leads to an alarm; the network is off, so nothing is fetched.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		noNetwork();
		long before = System.currentTimeMillis();
		run();
		assertTrue(alarm() > before);
	}

	/**
	 * Before 12 the alarm aims at 12, from 12 to 17 at 18, from 18 on at 10 the next morning; the
	 * method counts up to the hour, then adds golupNo*10 minutes.
	 * The clock is the test's own; time zones put its hour in each range.
	 */
	@Test
	public void alarmAimsAtTheNextWakeHourPlusTheGroupsMinutes() throws Exception {
		noNetwork();
		// Saved so the finally block can restore it, because the default zone is global to the JVM
		// and other tests would see the change.
		TimeZone zone = TimeZone.getDefault();
		// A zone offset of (target - utcHour) hours makes the local hour equal the target. For
		// example, at UTC 22 a target of 9 gives -13 hours.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Pairs of local hour and expected wake hour counted from today's midnight; 34 means 10
		// the next morning.
		int[][] hourAndWake = { { 9, 12 }, { 14, 18 }, { 20, 10 + 24 } };
		try {
			for (int[] pair : hourAndWake) {
				TimeZone.setDefault(new SimpleTimeZone((pair[0] - utcHour) * 3600000, "test"));
				Calendar expected = Calendar.getInstance();
				// Builds the expected time as today's local midnight plus the wake hours plus 3*10
				// minutes. For example, hour 14 gives 18:30 today.
				expected.set(Calendar.HOUR_OF_DAY, 0);
				expected.set(Calendar.MINUTE, 0);
				expected.set(Calendar.SECOND, 0);
				expected.set(Calendar.MILLISECOND, 0);
				expected.add(Calendar.HOUR_OF_DAY, pair[1]);
				expected.add(Calendar.MINUTE, 3 * 10);
				run();
				assertEquals(expected.getTime(), new Date(alarm()));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
