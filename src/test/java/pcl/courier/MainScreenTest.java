/*
 * Tests the main job list screen: its tabs and count badges, row contents, the inbox popup, the
 * footer's driver, GPS, online and queue indicators, and the scan paths that open a job, send
 * vehicle or bay statuses, or ask for a piece count. rows() reads what the driver sees by building
 * each adapter view, badge() reads the text beside a tab, and status() finds what the server stub
 * received by status id. scan() fakes the scanner app by installing its package and delivering the
 * result while the screen is stopped, as on a device.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHost {
	private void tab(int id) {
		main.findViewById(id).performClick();
		// Lets the tab click's posted work run before the list is read.
		idle();
	}

	/** The rows of the list as the driver sees them: title of a job row, type and postcode of an address row. */
	private List<String> rows() {
		ListView list = main.getListView();
		List<String> rows = new ArrayList<>();
		// Each row is built with no recycled view, and a row without a consignment title is read
		// as an address row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = row.findViewById(R.id.consignmentNo);
			rows.add(title != null ? title.getText().toString()
					: ((TextView) row.findViewById(R.id.addresstype)).getText() + " " + ((TextView) row.findViewById(R.id.postcode)).getText());
		}
		return rows;
	}

	private String badge(int tab) {
		// The badge is the second child of the tab's parent layout; a hidden badge reads as "",
		// meaning no count shown.
		TextView badge = (TextView) ((ViewGroup) main.findViewById(tab).getParent()).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/**
	 * Returns the first status with that id in the order the server received them, or null if none
	 * has come yet.
	 */
	private Map<String, String> status(String id) {
		for (Map<String, String> status : server.statuses())
			if (id.equals(status.get("statusid")))
				return status;
		return null;
	}

	private Map<String, String> awaitStatus(String id) {
		waitFor("status " + id, () -> status(id) != null);
		return status(id);
	}

	@Test
	public void jobListShowsTheTabsWithCounts() {
		start();
		// Before login the list shows its empty view and the New tab is disabled.
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
		assertFalse(main.findViewById(R.id.titleNew).isEnabled());
		logIn();
		tab(R.id.titleNew);
		assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
		assertEquals("1", badge(R.id.titleNew));
		assertEquals("1", badge(R.id.titleOnboard));
		assertEquals("2", badge(R.id.titleCollections));
		assertEquals("6", badge(R.id.titleActions));
		assertTrue(main.findViewById(R.id.titleNew).isSelected());
		assertEquals(List.of("Collection 1 50011 Same day"), rows());
		View row = main.getListView().getAdapter().getView(0, null, main.getListView());
		assertEquals("Acme Trading", ((TextView) row.findViewById(R.id.consignmentDeliveryTxt)).getText().toString());
		assertEquals("RG1 2AB", ((TextView) row.findViewById(R.id.consignmentPostcode)).getText().toString());

		// Swaps width and height for landscape; the check after it requires the same activity
		// instance, so the screen must not be recreated by the change.
		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = turned.screenHeightDp;
		turned.screenHeightDp = main.getResources().getConfiguration().screenWidthDp;
		mainController.configurationChange(turned);
		idle();
		assertTrue(mainController.get() == main && !main.isDestroyed());
		assertEquals(List.of("Collection 1 50011 Same day"), rows());
	}

	@Test
	public void tabsSortJobsByStatusAndActionsListOpenAddresses() throws Exception {
		// Job 1005 has its only address marked complete; it raises the Onboard badge to 2 while
		// that address stays out of the Actions list.
		server.addJob("<job driver=\"driver1\" jobid=\"1005\" consignment=\"50015\" status=\"19\" order=\"5\" pcs=\"1\">"
				+ "<address id=\"51\" action=\"1\" order=\"1\" postcode=\"L1 1AA\" complete=\"1\"/></job>");
		logIn();
		tab(R.id.titleCollections);
		// Titles join action, order number, consignment and service, so 1005, with order 5 and no
		// service, reads "Delivery 5 50015".
		assertEquals(List.of("Collection 1 50011 Same day", "Collection 2 50012 Next day"), rows());
		tab(R.id.titleOnboard);
		assertEquals(List.of("Delivery 3 50013 Multi drop", "Delivery 5 50015"), rows());
		assertEquals("2", badge(R.id.titleOnboard));
		tab(R.id.titleActions);
		assertEquals(6, rows().size());
		assertFalse(rows().contains("Delivery L1 1AA"));
	}

	@Test
	public void aTabLeftEmptyGivesWayToTheNextWithItsJobs() {
		logIn();
		tab(R.id.titleNew);
		// With 1001 moved to 6.01 on the server, the refresh empties the New tab and the screen
		// selects Collections by itself.
		server.changeJob(1001, "status", "6.01");
		main.findViewById(R.id.menuRefresh).performClick();
		waitFor("the Collections tab", () -> main.findViewById(R.id.titleCollections).isSelected());
		assertEquals(List.of("Collection 1 50011 Same day", "Collection 2 50012 Next day"), rows());
	}

	@Test
	public void tappingARowOpensTheJobAndSendsViewed() {
		logIn();
		tab(R.id.titleNew);
		main.getListView().performItemClick(null, 0, 0);
		open(JobViewDetailedActivity.class);
		// Opening a job from the list sends 0.28 with its id, and the tapped row is then drawn
		// light grey.
		assertEquals("1001", awaitStatus("0.28").get("jobid"));
		View selected = main.getListView().getAdapter().getView(0, null, main.getListView());
		assertEquals(app.getColor(R.color.lightgrey), ((ColorDrawable) selected.getBackground()).getColor());
		tab(R.id.titleActions);
		// Row 5 of Actions is an address row; tapping it opens the job detail and then the
		// address, whose title and postcode match the row.
		String row = rows().get(5);
		main.getListView().performItemClick(null, 5, 0);
		open(JobViewDetailedActivity.class);
		open(AddressViewDetailedActivity.class);
		Address address = BaseActivity.myApp.getSelectedAddress();
		assertEquals(row, address.getActionTitle() + " " + address.getPostCode(true));
	}

	@Test
	public void inboxListsMessagesAndOpensTheJob() {
		start();
		View inbox = main.findViewById(R.id.inbox);
		// The inbox icon stays invisible until login; tapping a message in its popup selects that
		// message's job.
		assertEquals(View.INVISIBLE, inbox.getVisibility());
		logIn();
		assertEquals(View.VISIBLE, inbox.getVisibility());
		inbox.performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.inboxlist);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Please collect before 10:00", ((TextView) row.findViewById(R.id.messagelabel)).getText().toString());
		list.performItemClick(null, 0, 0);
		open(JobViewDetailedActivity.class);
		assertEquals(1001, BaseActivity.myApp.getSelectedJob().getJobid());
	}

	@Test
	public void footerShowsDriverGpsOnlineAndQueue() {
		// Location permissions are granted before login; the fix below with accuracy 30 must show
		// as 70 on the quality bar.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		logIn();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.45);
		fix.setLongitude(-0.97);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		ProgressBar quality = main.findViewById(R.id.positionQuality);
		waitFor("a GPS quality", () -> quality.getVisibility() == View.VISIBLE);
		assertEquals(70, quality.getProgress());
		assertEquals(DRIVER, ((TextView) main.findViewById(R.id.usernamelabel)).getText().toString());
		assertEquals(1f, main.findViewById(R.id.online).getAlpha(), 0);
		waitFor("the push icon", () -> main.findViewById(R.id.gcmEnabled).getVisibility() == View.VISIBLE);
		TextView queue = main.findViewById(R.id.statusCount);
		waitFor("Synchronized.", () -> queue.getText().toString().equals("Synchronized."));
		// With the server stopped, viewing a job queues a status that cannot be sent, so the
		// footer ends at one pending update.
		server.stop();
		main.getListView().performItemClick(null, 0, 0);
		// Stopping and restarting the main screen around the job screen matches being covered by
		// it, and the resumed screen shows the new queue count.
		mainController.pause().stop();
		open(JobViewDetailedActivity.class);
		mainController.restart().resume();
		waitFor("1 Update(s)..", () -> queue.getText().toString().equals("1 Update(s).."));
	}

	private static String barcode(String prefix, String record) {
		// The scanned code is the prefix followed by the record in Base64 without "=" padding.
		return prefix + Base64.getEncoder().encodeToString(record.getBytes()).replace("=", "");
	}

	/** Taps the screen's scan button; the scanner app answers with the code while the screen is stopped. */
	private void scan(ActivityController<? extends BaseActivity> screen, int button, String code) {
		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.google.zxing.client.android";
		shadowOf(app.getPackageManager()).installPackage(scanner);
		screen.get().findViewById(button).performClick();
		// The scan request is read from both the screen's for-result queue and the application's
		// started activities, where it carries the SCAN action.
		Intent request = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(app).getNextStartedActivity().getAction());
		// Pause, stop and restart come before the result and resume after it, the order a device
		// gives while the scanner app is in front.
		screen.pause().stop().restart();
		shadowOf(screen.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		screen.resume();
		idle();
	}

	@Test
	public void scanningAConsignmentOpensItsJobOrSaysNotFound() {
		logIn();
		scan(mainController, R.id.menuBarcode, "99999");
		// An unknown consignment shows an alert; a known one opens its job and sends 0.36 with the
		// job id.
		assertEquals("Job not found: 99999", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		scan(mainController, R.id.menuBarcode, "50011");
		open(JobViewDetailedActivity.class);
		assertEquals("1001", awaitStatus("0.36").get("jobid"));
	}

	@Test
	public void vehicleCheckScanSendsVehicleStatus() {
		logIn();
		scan(mainController, R.id.menuBarcode, barcode("0VqS1T1c", "VAN 12|MOT OK."));
		// A vehicle record arrives as a VEHICLE status whose message is the record itself.
		assertEquals("VAN 12|MOT OK.", awaitStatus("VEHICLE").get("message"));
	}

	@Test
	public void bayScanSendsBayStatusesAndAsksForPieces() throws Exception {
		server.addJob("<job driver=\"driver1\" jobid=\"1004\" consignment=\"50014\" status=\"11\" pcs=\"1\">"
				+ "<address id=\"41\" action=\"1\" postcode=\"L1 1AA\"/></job>");
		logIn();
		// A bay record with a fourth field shows a popup with the bay name and that text, and its
		// scan button opens Bayscan for that bay.
		scan(mainController, R.id.menuBarcode, barcode("0EeB1T1c", "1|BAY 4|0.5|Check bay seal"));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("BAY 4", ((TextView) popup.findViewById(R.id.locationtxt)).getText().toString());
		assertEquals("Check bay seal", ((TextView) popup.findViewById(R.id.messagetxt)).getText().toString());
		popup.findViewById(R.id.scan_btn).performClick();
		ActivityController<Bayscan> bay = open(Bayscan.class);
		assertEquals("BAY 4", ((TextView) bay.get().findViewById(R.id.bay)).getText().toString());
		scan(bay, R.id.bayscan, "50014");
		// Scanning 50014 in the bay sends the record's status 0.5 with the bay name as message,
		// while 50012 asks for a piece count sent as 0.29.
		Map<String, String> status = awaitStatus("0.5");
		assertEquals("1004", status.get("jobid"));
		assertEquals("BAY 4", status.get("message"));
		scan(bay, R.id.bayscan, "50012");
		QueryPieces query = open(QueryPieces.class).get();
		((TextView) query.findViewById(R.id.queryPcs)).setText("1");
		query.findViewById(R.id.queryPcsSubmit).performClick();
		// QueryPieces was started for a result, so its result is handed back to Bayscan by hand.
		returnResult(bay.get(), query);
		status = awaitStatus("0.29");
		assertEquals("1002", status.get("jobid"));
		assertEquals("Piece count: 1", status.get("message"));
	}

	@Test
	public void shortBayRecordStartsBayscanWithoutPopup() {
		logIn();
		scan(mainController, R.id.menuBarcode, barcode("0EeB1T1c", "1|BAY 4|0.5"));
		// A bay record with only three fields shows no popup and opens Bayscan directly.
		assertNull(shadowOf(app).getLatestPopupWindow());
		open(Bayscan.class);
	}

	@Test
	public void bayRecordWithoutStatusTakesACountedJob() {
		logIn();
		scan(mainController, R.id.menuBarcode, barcode("0EeB1T1c", "1|BAY 42"));
		ActivityController<Bayscan> bay = open(Bayscan.class);
		scan(bay, R.id.bayscan, "50012");
		QueryPieces query = open(QueryPieces.class).get();
		((TextView) query.findViewById(R.id.queryPcs)).setText("2");
		query.findViewById(R.id.queryPcsSubmit).performClick();
		returnResult(bay.get(), query);
		// A record with only a bay name still takes a counted job, and Bayscan stays open after
		// the piece count returns.
		assertFalse(bay.get().isFinishing());
	}
}
