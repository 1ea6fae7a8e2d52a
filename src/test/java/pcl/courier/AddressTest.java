/*
 * Robolectric tests of the address detail screen, run against the DriverHost fixture. As used
 * here, its helpers open a job from a main-screen tab and one of its addresses, pass a finished
 * child screen's result back to its parent, and look up the fields of a status the test server
 * received by its status id. Each test clicks the screen's buttons and checks the statuses sent or
 * the dialogs and intents that follow.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddressTest extends DriverHost {

	/**
	 * Job 1001 under New has an incomplete collection, so On Route at its delivery is refused; job
	 * 1003 under Onboard lets its delivery go on route at once.
	 */
	@Test
	public void onRouteToACollectionOrADeliveryAfterItsCollection() {
		JobViewDetailedActivity detail = job(R.id.titleNew, 1001);
		AddressViewDetailedActivity delivery = address(detail, 1);
		delivery.findViewById(R.id.OnRoute).performClick();
		assertEquals("Please mark the collection as complete first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refusal is only an alert; the delivery screen must stay open.
		assertFalse(delivery.isFinishing());
		AddressViewDetailedActivity collection = address(detail, 0);
		collection.findViewById(R.id.OnRoute).performClick();
		// The status is checked only after the collection screen's result reaches the detail
		// screen.
		returnResult(detail, collection);
		assertEquals("RG1 2AB", sent("10.0").get("postcode"));

		detail = job(R.id.titleOnboard, 1003);
		delivery = address(detail, 1);
		delivery.findViewById(R.id.OnRoute).performClick();
		returnResult(detail, delivery);
		assertEquals("BS1 4DB", sent("14.0").get("postcode"));
	}

	@Test
	public void arrivedAtADelivery() {
		JobViewDetailedActivity detail = job(R.id.titleOnboard, 1003);
		AddressViewDetailedActivity delivery = address(detail, 1);
		delivery.findViewById(R.id.Arrived).performClick();
		returnResult(detail, delivery);
		assertEquals("1003", sent("18.99").get("jobid"));
		assertEquals("1", server.address(1003, "32").get("arrived"));
	}

	@Test
	public void collectedAfterConditionAndUncheckedItemsBlockTheLastDelivery() {
		JobViewDetailedActivity detail = job(R.id.titleCollections, 1002);
		AddressViewDetailedActivity collection = address(detail, 0);
		collection.findViewById(R.id.Collected).performClick();
		// Collected first asks for the consignment condition; the positive button accepts it and
		// idle runs the work the click posts.
		AlertDialog condition = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Consignment Condition", shadowOf(condition).getTitle());
		condition.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		returnResult(detail, collection);
		assertEquals("LS1 4AP", sent("11.0").get("postcode"));

		detail = job(R.id.titleOnboard, 1002);
		// Once job 1002 is on board, Collected at its second address is blocked by an alert titled
		// "Items need checking out" instead of the condition dialog.
		address(detail, 1).findViewById(R.id.Collected).performClick();
		assertEquals("Items need checking out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void damagedPiecesSendANoteAndPhoto() {
		// The camera and storage permissions are granted so that the picture button starts the
		// camera instead of asking for them.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		JobViewDetailedActivity detail = job(R.id.titleNew, 1001);
		AddressViewDetailedActivity collection = address(detail, 0);
		collection.findViewById(R.id.Collected).performClick();
		// The negative answer to the condition dialog leads to the NumberCount screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		NumberCount count = open(NumberCount.class).get();
		count.findViewById(R.id.checkBox1).performClick();
		// One click leaves checkBox1 unchecked, so it starts checked.
		assertFalse(((CheckBox) count.findViewById(R.id.checkBox1)).isChecked());
		((EditText) count.findViewById(R.id.PcsMessage)).setText("box dented");
		count.findViewById(R.id.Pcspicture).performClick();
		Intent camera = shadowOf(count).getNextStartedActivityForResult().intent;
		shadowOf(count).receiveResult(camera, Activity.RESULT_OK, null);
		count.findViewById(R.id.SubmitPcs).performClick();
		returnResult(collection, count);
		returnResult(detail, collection);
		// The 0.44 message joins the typed note with the job's piece count: "box dented" and 2
		// pieces give "box dented: 2 piece(s)".
		assertEquals("box dented: 2 piece(s)", sent("0.44").get("message"));
		assertTrue(sent("0.44").get("photo").length() > 0);
		// Only the lookup of an 11.0 status matters here; its fields are not checked.
		sent("11.0");
	}

	@Test
	public void theOpenAddressShowsThePiecesOfTheLatestReply() {
		AddressViewDetailedActivity collection = address(job(R.id.titleNew, 1001), 0);
		assertEquals("2 pcs", text(collection.getListView().getChildAt(0), R.id.piecesD));
		// The first row shows "2 pcs"; after the server's pcs changes to 3 and the main screen
		// refreshes, the new count is awaited with waitFor rather than asserted straight after the
		// click.
		settle();
		server.changeJob(1001, "pcs", "3");
		main.findViewById(R.id.menuRefresh).performClick();
		waitFor("the new piece count", () -> "3 pcs".equals(text(collection.getListView().getChildAt(0), R.id.piecesD)));
	}

	@Test
	public void navigateWarningUnderstoodStartsNavigation() {
		AddressViewDetailedActivity collection = address(job(R.id.titleNew, 1001), 0);
		collection.findViewById(R.id.Map_nav).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the navigation warning starts a google.navigation intent for the collection's
		// postcode.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("google.navigation:q=RG1 2AB", shadowOf(collection).getNextStartedActivity().getDataString());
	}

	@Test
	public void openAddressesAreListedByPtaThoseWithoutOneFirst() throws Exception {
		server.addJob("<job driver='driver1' jobid='1004' consignment='50014' status='4' pcs='1'>"
				+ "<address action='0' postcode='EX1 1AA'/><address action='1' postcode='EX2 2BB' pta='2027-01-15 08:00:00'/>"
				+ "<address action='1' postcode='EX3 3CC'/></job>");
		logIn();
		main.findViewById(R.id.titleActions).performClick();
		idle();
		List<String> postcodes = new ArrayList<>();
		for (int i = 0; i < main.getListView().getCount(); i++)
			postcodes.add(((Address) main.getListView().getItemAtPosition(i)).getPostCode(false));
		// Job 1004's collection and its delivery without a pta come before its delivery with one,
		// ahead of the other jobs' open addresses.
		assertEquals(Arrays.asList("EX1 1AA", "EX3 3CC", "EX2 2BB", "RG1 2AB", "LS1 4AP", "BS1 4DB", "OX1 1AA", "YO1 6GA", "BA1 1AB"), postcodes);

		List<Address> stops = new ArrayList<>(((MyApp) app).getLatestJobList().findById(1003).getAddresses());
		// Sorting job 1003's stops from reversed and from original order must give the same
		// positions, BS1 4DB first and BA1 1AB second.
		Collections.reverse(stops);
		Collections.sort(stops, new SortByAddressPTA());
		assertEquals("BS1 4DB", stops.get(0).getPostCode(false));
		Collections.reverse(stops);
		Collections.sort(stops, new SortByAddressPTA());
		assertEquals("BA1 1AB", stops.get(1).getPostCode(false));
	}

	@Test
	public void addressesCompleteByTheirStatusesAndTheJobByItsDeliveries() throws Exception {
		// Each status carries a postcode: 11 with RG1 2AB completes the collection and 19 with OX1
		// 1AA completes that delivery, but 18.99 with BA1 1AB does not complete the third.
		server.addJob("<job driver='driver1' jobid='1005' consignment='50015' status='18.99' pcs='1'>"
				+ "<address action='0' postcode='RG1 2AB'/><address action='1' postcode='OX1 1AA'/><address action='1' postcode='BA1 1AB'/>"
				+ "<status id='11' postcode='RG1 2AB'/><status id='19' postcode='OX1 1AA'/><status id='18.99' postcode='BA1 1AB'/></job>");
		logIn();
		Job job = ((MyApp) app).getLatestJobList().findById(1005);
		List<Address> stops = job.getAddresses();
		assertTrue(stops.get(0).getComplete());
		assertTrue(stops.get(1).getComplete());
		assertFalse(stops.get(2).getComplete());
		// The first incomplete address, the third, is the current one, leaving one outstanding
		// delivery.
		assertEquals(stops.get(2), job.currentAddress());
		assertEquals(1, job.outStandingDeliveries());
		assertFalse(job.areDeliveriesComplete());
	}
}
