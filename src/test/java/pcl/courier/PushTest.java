/*
 * Tests the push path. After login the driver must appear in the test server's push sessions with
 * a token, the refresh must show the push icon, and the tools menu must open a portal URL carrying
 * the session and push id. Broadcasts of the receive action then raise a notification for a
 * "message" extra, and make the app fetch its job list again for "data" = "2".
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHost {

	@Test
	public void loginRegistersForPushShownByTheIconAndPortalPages() {
		logIn();
		// The test server keys push sessions and tokens by driver name and server name joined with
		// "@".
		String identity = DRIVER + "@" + Config.SERVER_NAME;
		waitFor("the push registration", () -> server.pushSessions().containsKey(identity));
		assertFalse(server.tokens().get(identity).isEmpty());
		main.findViewById(R.id.menuRefresh).performClick();
		waitFor("the push icon", () -> main.findViewById(R.id.gcmEnabled).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.menuTools).performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		// The portal URL combines the server name, the driver's session on the server and the push
		// session id the server recorded.
		assertEquals("https://" + Config.SERVER_NAME + "/x2/portal/" + server.sessionOf(DRIVER) + "/menu?push="
				+ server.pushSessions().get(identity), page.getStringExtra("url"));
	}

	@Test
	public void pushMessagesNotifyAndData2RefreshesTheJobList() throws Exception {
		logIn();
		// Waits until the server has received statuses and the service's status queue is empty.
		// The short sleep that follows gives the service's background work time before the pushes
		// arrive.
		waitFor("the jobs acknowledged", () -> !server.statuses().isEmpty() && service.get().GetStatusHandler().getStatusCount() == 0);
		Thread.sleep(500);
		app.sendBroadcast(push("message", "Call the office"));
		waitFor("the notification", () -> shown("Call the office") != null);
		assertEquals("Notification", shown("Call the office").extras.getString(Notification.EXTRA_TITLE));
		// This job exists only on the server until the app fetches again, which the data push
		// below should cause.
		server.addJob("<job driver=\"driver1\" jobid=\"1004\" consignment=\"50014\" status=\"4\">"
				+ "<address id=\"51\" action=\"0\" order=\"1\" postcode=\"RG2 0AA\"/></job>");
		app.sendBroadcast(push("data", "2"));
		// The new-jobs badge reading 2 shows the list was fetched again and now includes job 1004.
		waitFor("the new job listed", () -> "2".equals(main.titleNewBadge.getText().toString()));
	}

	/**
	 * Builds a broadcast with the receive action the app's push receiver handles, carrying a
	 * single key and value extra.
	 */
	private static Intent push(String key, String value) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, value);
	}

}
