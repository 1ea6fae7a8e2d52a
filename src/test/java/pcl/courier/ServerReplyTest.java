/*
 * Tests how the app handles server replies: refused logins, a URL the server asks the app to open,
 * queued statuses acknowledged and merged into the job list, and job updates merged while a full
 * list posted in between wins. The helpers status and job build a JobStatus from main's current
 * job list, and queued reads the service's queue count through its AIDL interface.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest extends AppHost {
	@Test
	public void refusedOrEmptyLoginSaysLoginFailedAndStoresNoSession() {
		start();
		// Two refused attempts: a wrong password, and an empty driver name with the right
		// password.
		for (String[] entry : new String[][] { { DRIVER, "wrong" }, { "", PASSWORD } }) {
			// Cleared before each attempt so that the dialog read below belongs to that attempt.
			ShadowAlertDialog.reset();
			enter(entry[0], entry[1]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.LoginFailed), shadowOf(dialog).getTitle().toString());
			assertEquals("", service.get().getCourierData().getSession());
			assertEquals("", login.m_config.getSession());
			// Checks that the login screen did not finish with result code 1.
			assertNotEquals(1, shadowOf(login).getResultCode());
		}
		assertNull(server.sessionOf(DRIVER));
	}

	@Test
	public void serverSentUrlOpensInBrowserView() {
		logIn();
		String url = "https://mobile.dispatch.example/notice.html";
		server.openUrl(DRIVER, url);
		main.findViewById(R.id.menuRefresh).performClick();
		// A one-element array lets the lambda keep the intent it read. Each poll consumes one
		// started activity, until one of them targets BrowserView.
		Intent[] browser = new Intent[1];
		waitFor("the browser", () -> (browser[0] = shadowOf(app).getNextStartedActivity()) != null
				&& browser[0].getComponent().getClassName().equals(BrowserView.class.getName()));
		assertEquals(url, browser[0].getStringExtra("url"));
	}

	@Test
	public void queuedStatusesAreAcknowledgedByRidMergedAndClosed() throws Exception {
		logIn();
		// Calls onBind directly and wraps the binder as the AIDL interface, the same path a bound
		// screen would use.
		CourierServiceApi api = CourierServiceApi.Stub.asInterface(service.get().onBind(new Intent(CourierService.class.getName())));
		// Waiting for the statuses sent at login to drain means later counts reflect only this
		// test's updates.
		waitFor("the login's statuses sent", () -> queued(api) == 0);
		api.addStatusUpdate(status(1001, "6.01"));
		// The count is read right after adding, before the service has sent the status, so it must
		// be exactly 1.
		assertEquals(1, queued(api));
		waitFor("the accept acknowledged", () -> queued(api) == 0);
		// The server's reply carries job 1001 at status 6.01, and that job must be merged into
		// main's list.
		waitFor("the job merged", () -> job(1001) != null && job(1001).getCurStatusValue() == 6.01f);
		int jobs = main.m_latestJobList.size();
		api.addStatusUpdate(status(1002, "20"));
		// Status 20 on job 1002 must remove it from the list while leaving job 1001 at 6.01.
		waitFor("the job closed", () -> queued(api) == 0 && job(1002) == null);
		assertEquals(jobs - 1, main.m_latestJobList.size());
		assertEquals(6.01f, job(1001).getCurStatusValue(), 0);
	}

	@Test
	public void anUpdateWithOnlyANewJobIsMergedAndAListPostedMeanwhileFollows() throws Exception {
		logIn();
		int jobs = main.m_latestJobList.size();
		// A reply marked update="1" that holds only job 1009 is parsed and posted as an update, so
		// the list grows by one instead of being replaced.
		service.get().postJobUpdates(new JobSearcher(service.get()).parseXml(new ByteArrayInputStream(
				"<reply update=\"1\"><job jobid=\"1009\" consignment=\"50019\" status=\"4\"><address id=\"91\" action=\"0\" postcode=\"RG2 0AA\"/></job></reply>".getBytes(StandardCharsets.UTF_8))));
		waitFor("the new job merged", () -> job(1009) != null);
		assertEquals(jobs + 1, main.m_latestJobList.size());
		settle();
		// Both copies use the current list: all keeps every job, and later drops job 1009.
		JobList all = new JobList();
		JobList later = new JobList();
		for (Job job : main.m_latestJobList.getJobs()) {
			all.addJob(job);
			if (job.getJobid() != 1009)
				later.addJob(job);
		}
		// Holding the service's private search-result lock through reflection keeps the first
		// posting from finishing until the second list has been posted. postingJobs is polled
		// until the first post is under way.
		Field lock = CourierService.class.getDeclaredField("m_latestSearchResultLock");
		lock.setAccessible(true);
		synchronized (lock.get(service.get())) {
			service.get().postNewJobs(all);
			while (!postingJobs())
				Thread.sleep(10);
			service.get().postNewJobs(later);
		}
		// The list posted later, without job 1009, must be the one main ends up showing.
		waitFor("the later list", () -> job(1009) == null);
	}

	private JobStatus status(int jobid, String id) {
		JobStatus status = new JobStatus();
		// Adds the job object found in main's list; if no job has the id, null is added.
		status.addJob(job(jobid));
		status.setStatus(id);
		return status;
	}

	private Job job(int jobid) {
		for (Job job : main.m_latestJobList.getJobs())
			if (job.getJobid() == jobid)
				return job;
		return null;
	}

	/**
	 * Wraps the checked exception of the remote call so that the method can be used inside waitFor
	 * lambdas.
	 */
	private static int queued(CourierServiceApi api) {
		try {
			return api.getStatusQueueCount();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
