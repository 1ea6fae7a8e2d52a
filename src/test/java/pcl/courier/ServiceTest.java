/*
 * Tests the background courier service: location pings, geofences started by CheckScan,
 * notifications and acknowledgements for new jobs and messages, notifying when no screen is bound,
 * the replay that refreshes screens and chimes, and statuses queued offline surviving a service
 * restart. fix feeds GPS fixes timed relative to m_fixTime. api binds the service's AIDL
 * interface. setLoopCount writes the service's private static loop counter through reflection, so
 * that a test can choose which pass of the loop runs next.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppHost {
	/**
	 * A job absent from the login list; its consignment PCL50014 is the text its notification is
	 * looked up by.
	 */
	private static final String NEW_JOB = "<job driver=\"driver1\" jobid=\"1004\" consignment=\"PCL50014\" status=\"4\">"
			+ "<address id=\"51\" action=\"0\" order=\"1\" postcode=\"RG2 0AA\"/></job>";
	/**
	 * Base time that fix() adds its minutes to, so fixes keep a fixed spacing within one test.
	 */
	private long m_fixTime = System.currentTimeMillis();

	@Before
	public void grantLocation() {
		// Granted before every test so that the service may take location fixes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
	}

	@Test
	public void fixesPingTheServerOnAMoveOf20mOrAfter5Minutes() {
		// A sticky broadcast carrying battery level 57, which the first ping is expected to send
		// as "pw".
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		logIn();
		String session = service.get().getCourierData().getSession();
		// Trace: 51.5 is pinged. One minute later 51.5001 is about 11 m away and under 20 m, so it
		// is not sent. At 2 minutes 51.5003 is about 33 m from the last ping and is sent. At 7
		// minutes 51.5004 is only about 11 m away but 5 minutes have passed, so it is sent.
		fix(51.5, -0.1, 0);
		assertEquals("51.5", server.lastPing(session).get("lat"));
		assertEquals("57", server.lastPing(session).get("pw"));
		fix(51.5001, -0.1, 1);
		assertEquals("51.5", server.lastPing(session).get("lat"));
		fix(51.5003, -0.1, 2);
		assertEquals("51.5003", server.lastPing(session).get("lat"));
		fix(51.5004, -0.1, 7);
		assertEquals("51.5004", server.lastPing(session).get("lat"));
		assertEquals("-0.1", server.lastPing(session).get("long"));
	}

	@Test
	public void checkScanSetsAGeofenceAtTheFixAndClosesWhenLeftIt() {
		logIn();
		fix(51.5, -0.1, 0);
		Job job = main.m_latestJobList.getJobs().get(0);
		// Selects the first job and its first address on the app before CheckScan starts, so the
		// screen has a job to work on.
		myApp().setSelectedJob(job);
		myApp().setSelectedAddress(job.getAddresses().get(0));
		CheckScan scan = Robolectric.buildActivity(CheckScan.class).setup().get();
		idle();
		CourierData data = service.get().getCourierData();
		assertTrue(data.hasGeofence() && data.inGeofence());
		// Calls the service's exit handler directly in place of a real geofence exit; the
		// CheckScan screen must then finish.
		service.get().leftGeofence();
		idle();
		assertTrue(scan.isFinishing());
	}

	@Test
	public void newJobsAndMessagesAreAcknowledgedAndNotifiedOnceEach() throws Exception {
		logIn();
		server.addJob(NEW_JOB);
		main.findViewById(R.id.menuRefresh).performClick();
		waitFor("the new job notification", () -> shown("PCL50014") != null);
		assertEquals("New job", shown("PCL50014").extras.getString(Notification.EXTRA_TITLE));
		Intent opens = shadowOf(shown("PCL50014").contentIntent).getSavedIntent();
		assertEquals(StartupActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("1004", opens.getStringExtra("jobid"));
		waitFor("the new job acknowledged", () -> acknowledged().size() == 2);
		// Status 0.33 acknowledges jobs. The jobs from login are acknowledged together in one
		// status, and the new job is acknowledged alone.
		assertEquals(Arrays.asList("1001,1002,1003", "1004"), acknowledged());
		settle();
		server.addMessage(1001, "Call the office");
		server.addMessage(1004, "Bring the boxes");
		main.findViewById(R.id.menuRefresh).performClick();
		waitFor("the new message notifications", () -> shown("Call the office") != null && shown("Bring the boxes") != null);
		// The message notification for job 1001 is titled with its consignment 50011 followed by
		// the new-message string.
		assertEquals("50011 " + app.getString(R.string.newMessage), shown("Call the office").extras.getString(Notification.EXTRA_TITLE));
		assertEquals("1001", jobOpened("Call the office"));
		assertEquals("1004", jobOpened("Bring the boxes"));
		assertEquals("1004", jobOpened("PCL50014"));
		settle();
		// After all notifications are cancelled, a 0.28 status is sent for the second job. The
		// test then checks that the round trip does not raise the "Call the office" message again.
		notifications().cancelAll();
		JobStatus viewed = new JobStatus();
		viewed.addJob(main.m_latestJobList.getJobs().get(1));
		viewed.setStatus("0.28");
		api().addStatusUpdate(viewed);
		waitFor("the status sent", () -> server.statuses().stream().anyMatch(s -> "0.28".equals(s.get("statusid"))));
		settle();
		assertNull(shown("Call the office"));
	}

	@Test
	public void aNewJobIsNotifiedWhenNoScreenListens() throws Exception {
		logIn();
		// Tells every bound connection that the service has gone, which leaves no screen listening
		// when the data push arrives.
		for (ServiceConnection screen : shadowOf(app).getBoundServiceConnections())
			screen.onServiceDisconnected(new ComponentName(app, CourierService.class));
		server.addJob(NEW_JOB);
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", "2"));
		waitFor("the new job notification", () -> shown("PCL50014") != null);
	}

	@Test
	public void theReplayRefreshesScreensAndChimesWhileAJobIsNew() throws Exception {
		List<ShadowMediaPlayer> chimes = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> chimes.add(shadow));
		logIn();
		waitFor("the onboard job", () -> "1".equals(main.titleOnboardBadge.getText().toString()));
		// Loop count 0 and a cleared list make sure only the chime from the replay that follows is
		// counted.
		setLoopCount(0);
		chimes.clear();
		// Removes job 1003 from the service's cached result directly, so the onboard badge can
		// drop to 0 only when the replay refreshes the screens.
		api().getLatestSearchResult().getJobs().removeIf(job -> job.getJobid() == 1003);
		idle();
		setLoopCount(41);
		waitFor("the replay", () -> "0".equals(main.titleOnboardBadge.getText().toString()));
		waitFor("the chime", () -> chimes.size() == 1 && chimes.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// After two more seconds of looper time the chime must have played through to END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, chimes.get(0).getState());
	}

	@Test
	public void statusesQueuedOfflineAreSentAfterARestart() throws Exception {
		logIn();
		CourierServiceApi api = api();
		// With the server stopped the status cannot be sent, so it stays queued; the sleep gives
		// the service time to try and fail.
		server.stop();
		JobStatus delayed = new JobStatus();
		delayed.addJob(main.m_latestJobList.getJobs().get(0));
		delayed.setStatus("0.61");
		api.addStatusUpdate(delayed);
		Thread.sleep(1500);
		assertEquals(1, statusCount(api));
		// The old service is destroyed and a new one is created and bound, while the app's files
		// are kept.
		service.destroy();
		server.start(443);
		service = Robolectric.buildService(CourierService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CourierService.class),
				service.get().onBind(new Intent(CourierService.class.getName())));
		// The new service instance must still report the one queued status.
		assertEquals(1, statusCount(api()));
		// Starting the app and its job view leads the new service to send the saved 0.61 status to
		// the restarted server.
		Robolectric.buildActivity(StartupActivity.class).setup();
		open(JobViewActivity.class);
		waitFor("the saved status", () -> server.statuses().stream().anyMatch(s -> "0.61".equals(s.get("statusid"))));
	}

	/** A GPS fix the given minutes after the first one. */
	private void fix(double lat, double lon, int minutes) {
		// Builds a GPS fix with 5 m accuracy. Its wall time and elapsed-realtime are both moved
		// forward by the given minutes, at 60,000 ms and 60,000,000,000 ns per minute.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setTime(m_fixTime + minutes * 60000L);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + minutes * 60000000000L);
		// Simulates the fix through the shadow location manager, then idles so that the service
		// handles it before the caller checks the server.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Waits until the queued statuses are sent and the job list their replies carry is posted. */
	private MyApp myApp() {
		return (MyApp) app;
	}

	/**
	 * Collects, in the order the server received them, the jobid field of every 0.33 status; one
	 * status can carry several ids joined by commas.
	 */
	private List<String> acknowledged() {
		List<String> jobids = new ArrayList<>();
		for (Map<String, String> status : server.statuses())
			if ("0.33".equals(status.get("statusid")))
				jobids.add(status.get("jobid"));
		return jobids;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Reads the jobid extra from the intent saved in the notification's content PendingIntent.
	 */
	private String jobOpened(String text) {
		return shadowOf(shown(text).contentIntent).getSavedIntent().getStringExtra("jobid");
	}

	/**
	 * Every call binds again and wraps the binder returned by the current service instance.
	 */
	private CourierServiceApi api() {
		return CourierServiceApi.Stub.asInterface(service.get().onBind(new Intent(CourierService.class.getName())));
	}

	private static int statusCount(CourierServiceApi api) {
		try {
			return api.getStatusQueueCount();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * m_loopCount is static, so it is set with a null target object.
	 */
	private static void setLoopCount(int count) throws Exception {
		java.lang.reflect.Field loopCount = CourierService.class.getDeclaredField("m_loopCount");
		loopCount.setAccessible(true);
		loopCount.setInt(null, count);
	}
}
