/*
 * Robolectric tests that drive a driver's job through the proof-of-delivery and waiting-time
 * screens, then check the status record the test server received. Each test first reaches its
 * screen through delivery or podDetails, which store the job detail screen in detail. Every later
 * step hands the finished screen's result back to that detail with returnResult, so delivery must
 * run before any other helper. sign draws one stroke and accepts it, takePhoto answers the camera
 * request with a small JPEG, and status waits for a status with a given id and returns its fields.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PodTest extends DriverHost {
	/**
	 * Set by delivery; every returnResult call passes results to it, so it is null until a test
	 * has reached a job.
	 */
	private JobViewDetailedActivity detail;

	@Test
	public void signedProofOfDeliverySends19() {
		PodViewDetailsActivity details = podDetails(1003, "Kim Ray");
		// Read before signing so the date that was sent can be compared with the value the POD
		// screen showed.
		String date = ((EditText) details.findViewById(R.id.podDate)).getText().toString();
		details.findViewById(R.id.podSign).performClick();
		// Handing the details result to the job detail lets it open the signature screen that
		// sign() picks up next.
		returnResult(detail, details);
		sign();
		Map<String, String> pod = status(19f);
		assertEquals("1003", pod.get("jobid"));
		assertEquals("Kim Ray", pod.get("message"));
		assertEquals(date, pod.get("date"));
		assertFalse(pod.get("time").isEmpty());
		// sign() draws from (10,10) to (60,40), so the encoded signature sent must begin with
		// those four coordinates.
		assertTrue(pod.get("sign").startsWith("10,10,60,40,"));
	}

	@Test
	public void photoProofOfTheLastDeliverySends20() throws Exception {
		// Job 1004's first address is already complete and only the second remains, so the photo
		// POD below is for the job's last delivery.
		server.addJob("<job driver='driver1' jobid='1004' consignment='50014' status='11' pcs='1' notes=''>"
				+ "<address id='51' action='0' postcode='RG1 2AB' complete='1'/>"
				+ "<address id='52' action='1' postcode='BA2 3CD'/></job>");
		PodViewDetailsActivity details = podDetails(1004, "Pat Green");
		details.findViewById(R.id.podPhoto).performClick();
		returnResult(detail, details);
		// The photo result goes to the job detail, because the camera request checked in takePhoto
		// was started from that screen.
		takePhoto(detail);
		Map<String, String> pod = status(20f);
		assertEquals("1004", pod.get("jobid"));
		assertEquals("Pat Green", pod.get("message"));
		assertFalse(pod.get("photo").isEmpty());
	}

	@Test
	public void waitingTimeNeedsMinutesAndNameThenSends047() {
		// The first assertions send no minutes and no name, checking that each missing field is
		// refused with its own alert before anything is sent.
		AddressViewDetailedActivity address = delivery(1003);
		address.findViewById(R.id.Waiting).performClick();
		returnResult(detail, address);
		WaitViewActivity wait = open(WaitViewActivity.class).get();
		wait.findViewById(R.id.SubmitWait).performClick();
		assertEquals("Please select the number of minutes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((Spinner) wait.findViewById(R.id.wait)).setSelection(2);
		wait.findViewById(R.id.SubmitWait).performClick();
		assertEquals("Please enter an authorised by name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) wait.findViewById(R.id.editName)).setText("Kim Ray");
		wait.findViewById(R.id.SubmitWait).performClick();
		// The wait screen's result makes the job detail open the signature screen, which sign()
		// completes.
		returnResult(detail, wait);
		sign();
		// Status ids are parsed and compared as floats, so 0.47f matches a statusid of "0.47".
		Map<String, String> waiting = status(0.47f);
		assertEquals("10", waiting.get("reqwaiting"));
		assertEquals("Kim Ray", waiting.get("message"));
		assertFalse(waiting.get("sign").isEmpty());
	}

	/**
	 * Draws one stroke on the signature pad, accepts it, and returns the signature screen's result
	 * to the job detail.
	 */
	private void sign() {
		PodViewSignatureActivity signature = open(PodViewSignatureActivity.class).get();
		View pad = signature.findViewById(R.id.podSignature);
		// Down at 0 ms, move at 10 ms and up at 20 ms. The up event repeats the move point, so the
		// stroke ends at (60,40).
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		signature.findViewById(R.id.podAccept).performClick();
		returnResult(detail, signature);
	}

	private void takePhoto(Activity screen) {
		// Relies on the screen's next started-for-result activity being the camera capture
		// request, which is checked on the next line.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An 8 by 6 bitmap compressed as JPEG at quality 90 into memory serves as the camera's
		// photo.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The supplier opens a fresh stream on every read, so each time the app opens the output
		// uri it reads the JPEG from its first byte.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				() -> new ByteArrayInputStream(jpeg.toByteArray()));
		// The result carries no data intent, so the app must find the photo at the EXTRA_OUTPUT
		// uri.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	/**
	 * Waits until a status with this id has arrived, then returns it. If several statuses share
	 * the id, the first one the server lists is returned.
	 */
	private Map<String, String> status(float id) {
		waitFor("status " + id, () -> server.statuses().stream().anyMatch(s -> id == Float.parseFloat(s.get("statusid"))));
		return server.statuses().stream().filter(s -> id == Float.parseFloat(s.get("statusid"))).findFirst().get();
	}

	private AddressViewDetailedActivity delivery(int jobid) {
		// Sets detail before the address screen is opened from it, so that later returnResult
		// calls have their target.
		detail = job(R.id.titleOnboard, jobid);
		return address(detail, 1);
	}

	/** Delivers the job's address in good condition and types the receiver's name on the POD screen. */
	private PodViewDetailsActivity podDetails(int jobid, String name) {
		AddressViewDetailedActivity address = delivery(jobid);
		// Marking the address collected opens a confirmation dialog. Its positive button confirms,
		// and idle lets the confirmation run before the result is handed back.
		address.findViewById(R.id.Collected).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		returnResult(detail, address);
		PodViewDetailsActivity details = open(PodViewDetailsActivity.class).get();
		((EditText) details.findViewById(R.id.podName)).setText(name);
		return details;
	}
}
