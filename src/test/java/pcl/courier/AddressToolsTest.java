/*
 * Robolectric tests of the address screen's tools: document photos, the address link, telephone,
 * map and navigation, the scan point's check-in and check-out, location barcodes and adding jobs
 * to a stop. They use the same DriverHost fixture as the other address tests. Scans are answered
 * through the scan helper at the end, which replies to the screen's latest started-for-result
 * intent with a SCAN_RESULT extra.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressToolsTest extends DriverHost {
	/**
	 * A job whose collection 51 is already complete and whose delivery 52 carries a telephone
	 * number and a link, giving a stop on the Onboard tab.
	 */
	private static final String JOB_1004 = "<job driver='driver1' jobid='1004' consignment='50014' status='11' pcs='1' notes=''>"
			+ "<address id='51' action='0' postcode='RG1 2AB' complete='1'/>"
			+ "<address id='52' action='1' postcode='BA2 3CD' tel='01225960007' link='https://shop.example/door'/></job>";

	@Before
	public void installScanner() {
		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.google.zxing.client.android";
		shadowOf(app.getPackageManager()).installPackage(scanner);
	}

	@Test
	public void documentImageSends048() {
		JobViewDetailedActivity detail = job(R.id.titleOnboard, 1003);
		// Opens the second row of job 1003's detail list.
		detail.getListView().performItemClick(null, 1, 1);
		ActivityController<AddressViewDetailedActivity> address = open(AddressViewDetailedActivity.class);
		// A tap on view id 16 must start an image capture intent that carries an EXTRA_OUTPUT uri.
		address.get().findViewById(16).performClick();
		Intent camera = shadowOf(address.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen is stopped before the capture and restarted after it, as it would be while
		// the camera covers it; the content resolver meanwhile serves an 8 by 6 JPEG for the
		// output uri.
		address.pause().stop();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(app.getContentResolver()).registerInputStreamSupplier((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				() -> new ByteArrayInputStream(jpeg.toByteArray()));
		address.restart();
		shadowOf(address.get()).receiveResult(camera, Activity.RESULT_OK, null);
		address.resume();
		// After the result and resume, a 0.48 status for job 1003 carries the photo.
		Map<String, String> image = sent("0.48");
		assertEquals("1003", image.get("jobid"));
		assertFalse(image.get("photo").isEmpty());
	}

	@Test
	public void mapNavigationTelephoneAndAddressLink() throws Exception {
		server.addJob(JOB_1004);
		AddressViewDetailedActivity address = address(job(R.id.titleOnboard, 1004), 1);
		// Opening delivery 52 starts BrowserView with the address link straight away, without any
		// click.
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserView.class.getName(), link.getComponent().getClassName());
		assertEquals("https://shop.example/door", link.getStringExtra("url"));
		Spanned tel = (Spanned) ((TextView) address.findViewById(R.id.telephone)).getText();
		assertEquals("tel:01225960007", tel.getSpans(0, tel.length(), URLSpan.class)[0].getURL());
		// Map location asks for confirmation first and then opens a map activity for the BA2
		// postcode; here the navigation click needs no dialog answered before its intent starts.
		address.findViewById(R.id.Map_location).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals("com.google.android.maps.MapsActivity", map.getComponent().getClassName());
		assertTrue(map.getDataString().startsWith("http://maps.google.com?q=BA2"));
		address.findViewById(R.id.Map_nav).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("google.navigation:q=BA2"));
	}

	@Test
	public void scanPointChecksItemsInAndOut() throws Exception {
		server.addJob(JOB_1004);
		JobViewDetailedActivity detail = job(R.id.titleOnboard, 1004);
		AddressViewDetailedActivity collection = address(detail, 0);
		collection.findViewById(R.id.menuScanpoint).performClick();
		// Skip opens CheckScan straight away, checking in at the collection; scanning BOXNEW1
		// sends 0.27 with chkIn set to 1, and closing the screen sends 0.26.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.skip_btn).performClick();
		ActivityController<CheckScan> checkIn = open(CheckScan.class);
		assertEquals("Checking In @ Collection", ((TextView) checkIn.get().findViewById(R.id.scanpoint)).getText().toString());
		checkIn.get().findViewById(R.id.CheckItem).performClick();
		scan(checkIn.get(), "BOXNEW1");
		assertEquals("1", sent("0.27").get("chkIn"));
		checkIn.pause().stop().destroy();
		sent("0.26");
		settle();

		AddressViewDetailedActivity delivery = address(detail, 1);
		delivery.findViewById(R.id.menuScanpoint).performClick();
		// At the delivery the scan button first reads bay DOCK7, which the check-out screen shows.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.scan_btn).performClick();
		scan(delivery, "DOCK7");
		ActivityController<CheckScan> checkOut = open(CheckScan.class);
		assertEquals("DOCK7", ((TextView) checkOut.get().findViewById(R.id.bay)).getText().toString());
		checkOut.get().findViewById(R.id.CheckItem).performClick();
		scan(checkOut.get(), "BOXNEW1");
		// Checking out the checked-in BOXNEW1 raises no alert; the status it sends is awaited,
		// then must name the item and carry the bay as its message.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		waitFor("the check-out", () -> server.statuses().stream().anyMatch(s -> "1".equals(s.get("chkOut"))));
		Map<String, String> out = server.statuses().stream().filter(s -> "1".equals(s.get("chkOut"))).findFirst().get();
		assertEquals("BOXNEW1", out.get("scanned"));
		assertEquals("DOCK7", out.get("message"));
		checkOut.get().findViewById(R.id.CheckItem).performClick();
		scan(checkOut.get(), "ITEM50099");
		// An item never checked in is refused with an alert.
		assertEquals("The scanned item had not been checked-in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		checkOut.pause().stop().destroy();
		settle();
		// After the check-out, Collected at the delivery goes on to the condition dialog instead
		// of being blocked.
		delivery.findViewById(R.id.Collected).performClick();
		assertEquals("Consignment Condition", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void scanPointTakesALocationBarcodeOfOneField() throws Exception {
		server.addJob(JOB_1004);
		AddressViewDetailedActivity delivery = address(job(R.id.titleOnboard, 1004), 1);
		delivery.findViewById(R.id.menuScanpoint).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.scan_btn).performClick();
		// A prefixed barcode carrying DOCK7 as unpadded Base64 must still give bay DOCK7.
		scan(delivery, "0EeB1T1c" + Base64.getEncoder().encodeToString("DOCK7".getBytes()).replace("=", ""));
		assertEquals("DOCK7", ((TextView) open(CheckScan.class).get().findViewById(R.id.bay)).getText().toString());
	}

	@Test
	public void addedJobsShareTheLaterStatuses() throws Exception {
		server.addJob(JOB_1004);
		server.addJob("<job driver='driver1' jobid='1006' consignment='50016' status='11' pcs='1'><address action='1' country='GB'/><address action='1' country='GB' postcode='BS2 0AA'/></job>");
		JobViewDetailedActivity detail = job(R.id.titleOnboard, 1003);
		AddressViewDetailedActivity address = address(detail, 1);
		address.findViewById(R.id.AddJobs).performClick();
		AddressViewEdit edit = open(AddressViewEdit.class).get();
		// Picks the row of consignment 50014, job 1004, in the edit screen's list of jobs that can
		// be added.
		for (int i = 0; i < edit.getListView().getCount(); i++)
			if (((Map<?, ?>) edit.getListView().getItemAtPosition(i)).get("CONSIGNMENT").equals("50014"))
				edit.getListView().performItemClick(null, i, i);
		idle();
		edit.findViewById(R.id.Scan).performClick();
		// An unknown consignment is reported in a toast that ends with the scanned code; 50012
		// instead brings a confirmation dialog, which is accepted.
		scan(edit, "99999");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("99999"));
		edit.findViewById(R.id.Scan).performClick();
		scan(edit, "50012");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		edit.findViewById(R.id.Yes).performClick();
		returnResult(address, edit);
		address.findViewById(R.id.Arrived).performClick();
		returnResult(detail, address);
		// Arrived then sends one 18.99 status whose jobid lists the own job followed by the two
		// added ones.
		assertEquals("1003,1002,1004", sent("18.99").get("jobid"));
	}

	/**
	 * Answers the screen's latest started-for-result intent as the scanner would, then idles so
	 * the result is handled before the caller asserts.
	 */
	private void scan(Activity screen, String code) {
		Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		idle();
	}
}
