package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import dispatchserver.DispatchServer;

/**
 * The host's part of a test run, done by Android on a device: a fresh dispatch server replacement
 * (stubs/server) on port 443, CourierService created and bound to the screens that bind it and
 * started when the app starts it, the main looper run while the background threads work, and the
 * screens that the app starts opened, with their results handed back.
 */
public abstract class AppHost {
	protected static final String DRIVER = "driver1";
	protected static final String PASSWORD = "secret1";

	protected DispatchServer server;
	protected Application app;
	protected ServiceController<CourierService> service;
	protected ActivityController<JobViewActivity> mainController;
	protected JobViewActivity main;
	protected LoginViewActivity login;
	/** The server that enter() types on the login screen. */
	protected String serverName = "mobile.dispatch.example";
	private int m_startId = 0;

	@Before
	public void startHost() throws Exception {
		server = new DispatchServer();
		server.start(Integer.getInteger("dispatch.port", 443));
		app = RuntimeEnvironment.getApplication();
		// A device starts a new process, whose static MyApp is the new application.
		BaseActivity.myApp = (MyApp) app;
		service = Robolectric.buildService(CourierService.class).create();
		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, CourierService.class),
				service.get().onBind(new Intent(CourierService.class.getName())));
	}

	@After
	public void stopHost() {
		service.destroy();
		server.stop();
	}

	/** Runs the main looper and hands the app's service starts to the service, once. */
	protected void idle() {
		Intent started;
		while ((started = shadowOf(app).peekNextStartedService()) != null
				&& CourierService.class.getName().equals(started.getComponent().getClassName())) {
			shadowOf(app).getNextStartedService();
			service.withIntent(started).startCommand(0, ++m_startId);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, failing after 15 seconds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the screen that the app started last, which must be of the given class. */
	protected <T extends Activity> ActivityController<T> open(Class<T> screen) {
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen started, expected " + screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return controller;
	}

	/** Starts the app from its launcher and opens its main screen and the login screen over it. */
	protected JobViewActivity start() {
		Robolectric.buildActivity(StartupActivity.class).setup();
		mainController = open(JobViewActivity.class);
		main = mainController.get();
		login = open(LoginViewActivity.class).get();
		return main;
	}

	/** Types the server, name and password on the login screen and taps Login. */
	protected void enter(String user, String password) {
		((EditText) login.findViewById(R.id.EditServer)).setText(serverName);
		((EditText) login.findViewById(R.id.EditUser)).setText(user);
		((EditText) login.findViewById(R.id.EditPassword)).setText(password);
		login.findViewById(R.id.LoginButton).performClick();
		idle();
	}

	/** Logs the driver in, starting the app unless the test did, and waits for the job list; drops the screens started meanwhile. */
	protected JobViewActivity logIn() {
		if (login == null)
			start();
		enter(DRIVER, PASSWORD);
		waitFor("the job list", () -> main.getListView().getCount() > 0);
		settle();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		return main;
	}

	/**
	 * Waits until the service has sent its queued statuses (after a login, its 0.33) and posted the
	 * jobs of their replies. The service drops a status from its queue before it starts posting the
	 * reply's jobs, so both must stay done for a quarter of a second.
	 */
	protected void settle() {
		long[] since = {0};
		waitFor("the status queue sent", () -> {
			if (server.statuses().isEmpty() || service.get().GetStatusHandler().getStatusCount() > 0 || postingJobs())
				since[0] = 0;
			else if (since[0] == 0)
				since[0] = System.currentTimeMillis();
			return since[0] > 0 && System.currentTimeMillis() - since[0] >= 250;
		});
	}

	protected boolean postingJobs() {
		try {
			Field posting = CourierService.class.getDeclaredField("postingNewJobs");
			posting.setAccessible(true);
			return (Boolean) posting.get(service.get());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The notification shown with that text, or null. */
	protected Notification shown(String text) {
		for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (text.equals(shown.extras.getString(Notification.EXTRA_TEXT)))
				return shown;
		return null;
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	protected void returnResult(Activity parent, Activity child) {
		Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}
}
