/*
 * Tests the login session across its life: login, server mode, the stored RDN server, opening a
 * job from a notification, logout, refused or revoked sessions, revalidation when the app starts
 * again, and restoring the selected job in a new process. newProcess replaces the service while
 * keeping the app's files. restartServer replaces the test server, so every session it gave out is
 * forgotten. loginScreensStarted drains the started-activity queue and counts the login screens in
 * it.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dispatchserver.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppHost {
	@Test
	public void startLogsInAndShowsTheJobs() {
		logIn();
		assertEquals(server.sessionOf(DRIVER), service.get().getCourierData().getSession());
	}

	@Test
	public void serverModeLogsInToTheTypedServer() {
		start();
		login.findViewById(R.id.loginMode).performClick();
		// Set after the mode button is clicked; the host the service keeps afterwards must equal
		// this typed value.
		serverName = "localhost:443";
		logIn();
		assertEquals("localhost:443", service.get().getCourierData().getHost());
	}

	@Test
	public void loginScreenResumedWithTheStoredRdnServerLogsInAndOpensTheJobView() {
		Robolectric.buildActivity(StartupActivity.class).setup();
		main = open(JobViewActivity.class).get();
		ActivityController<LoginViewActivity> screen = open(LoginViewActivity.class);
		login = screen.get();
		login.findViewById(R.id.loginMode).performClick();
		serverName = Config.RDN_SERVER;
		logIn();
		// Pausing and resuming the login screen once the session is stored must move the app on to
		// the job view opened next.
		screen.pause().resume();
		open(JobViewActivity.class);
	}

	@Test
	public void notificationJobIdOpensThatJob() {
		logIn();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("a job notification", () -> shadowOf(manager).getAllNotifications().size() > 0);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		// The main screen is paused, and the tapped intent goes through StartupActivity. The
		// activity it then starts is given to the main screen as a new intent.
		mainController.pause();
		Robolectric.buildActivity(StartupActivity.class, tapped).setup();
		mainController.newIntent(shadowOf(app).getNextStartedActivity()).resume();
		open(JobViewDetailedActivity.class);
		// The notification carries the job id as a string, so it is parsed before being compared
		// with the selected job.
		assertEquals(Integer.parseInt(tapped.getStringExtra("jobid")), BaseActivity.myApp.getSelectedJob().getJobid());
	}

	@Test
	public void logoutButtonEndsTheSession() {
		logIn().findViewById(R.id.logout_button).performClick();
		LoginViewActivity again = open(LoginViewActivity.class).get();
		assertEquals("", again.m_config.getSession());
		assertEquals("", again.m_config.getPassword());
		assertEquals("", service.get().getCourierData().getSession());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void refusedSessionLogsOutEveryScreenWithOneLoginScreen() throws Exception {
		logIn();
		restartServer();
		main.findViewById(R.id.menuRefresh).performClick();
		// The waiting condition requires all three to hold: the service offline, and the session
		// emptied in both the service and the login screen's config.
		waitFor("the logout of every screen", () -> !service.get().getCourierData().getOnline()
				&& service.get().getCourierData().getSession().isEmpty() && login.m_config.getSession().isEmpty());
		idle();
		// Several screens were open, yet only one login screen may be started.
		assertEquals(1, loginScreensStarted());
	}

	@Test
	public void replyAskingForLogoutEndsTheSession() {
		logIn();
		server.logout(DRIVER);
		main.findViewById(R.id.menuRefresh).performClick();
		waitFor("the login screen", () -> loginScreensStarted() > 0);
		assertEquals("", main.m_config.getSession());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void storedSessionIsRevalidatedOnTheNextStartWhileTheServerKnowsIt() throws Exception {
		logIn();
		String session = server.sessionOf(DRIVER);
		// Simulates a restart on the device while the server still knows the stored session, so it
		// must be validated without asking for a login.
		newProcess();
		Robolectric.buildActivity(StartupActivity.class).setup();
		open(JobViewActivity.class);
		assertEquals("Device Session Validated", ShadowToast.getTextOfLatestToast());
		assertEquals(session, service.get().getCourierData().getSession());
		assertEquals(0, loginScreensStarted());

		// Once the server has forgotten the session, the next start must drop it and show a login
		// screen with an empty session.
		restartServer();
		newProcess();
		Robolectric.buildActivity(StartupActivity.class).setup();
		open(JobViewActivity.class);
		assertEquals("", open(LoginViewActivity.class).get().m_config.getSession());
	}

	@Test
	public void selectedJobSurvivesRecreationInANewProcess() {
		logIn();
		main.getListView().performItemClick(null, 0, 0);
		ActivityController<JobViewDetailedActivity> detail = open(JobViewDetailedActivity.class);
		String title = ((TextView) detail.get().findViewById(R.id.title)).getText().toString();
		Bundle saved = new Bundle();
		detail.pause().saveInstanceState(saved).stop();
		// Writing the saved state to a Parcel and reading it back with MyApp's class loader copies
		// it the way a real process death would.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(MyApp.class.getClassLoader());
		// A fresh MyApp loses the in-memory selection, so the title can only come from the
		// restored state.
		BaseActivity.myApp = new MyApp();
		JobViewDetailedActivity again = Robolectric.buildActivity(JobViewDetailedActivity.class)
				.create(restored).start().restoreInstanceState(restored).resume().visible().get();
		idle();
		assertEquals(title, ((TextView) again.findViewById(R.id.title)).getText().toString());
	}

	private int loginScreensStarted() {
		// Each started intent is consumed as it is counted, so a later call counts only screens
		// started after this one.
		idle();
		int count = 0;
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
			if (new ComponentName(app, LoginViewActivity.class).equals(started.getComponent()))
				count++;
		return count;
	}

	/** As a device starts the app again: a new service, the files kept. */
	private void newProcess() {
		service.destroy();
		service = Robolectric.buildService(CourierService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CourierService.class),
				service.get().onBind(new Intent(CourierService.class.getName())));
	}

	/** A server that has forgotten every session it gave. */
	private void restartServer() throws Exception {
		server.stop();
		server = new DispatchServer();
		// Uses the port from the dispatch.port system property, or 443 when the property is not
		// set.
		server.start(Integer.getInteger("dispatch.port", 443));
	}
}
