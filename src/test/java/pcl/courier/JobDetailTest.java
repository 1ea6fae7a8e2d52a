/*
 * Opens the logged-in driver's jobs through DriverHost.job() and checks what the detail screen
 * shows and which statuses its buttons send to the server stub. Status checks go through sent(),
 * which waits until the server has received a status with that id, since the service sends them
 * from its queue on a background thread.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobDetailTest extends DriverHost {
	@Test
	public void detailsShowTheJobAndNotesOpenInAPopup() {
		JobViewDetailedActivity detail = job(R.id.titleNew, 1001);
		View screen = detail.getWindow().getDecorView();
		assertEquals("2", text(screen, R.id.pieces));
		assertEquals("12.5", text(screen, R.id.weight));
		assertEquals("Acme Trading", text(screen, R.id.account));
		assertEquals("2027-01-15 09:00:00", text(screen, R.id.pickuptime));
		assertEquals("2027-01-15 15:00:00", text(screen, R.id.deliverytime));
		assertEquals("New", text(screen, R.id.status));
		assertTrue(text(screen, R.id.title).contains("50011"));
		assertEquals(2, detail.getListView().getCount());
		// The notes open in a popup window rather than a new screen, so their text is read from
		// the latest popup's content view.
		detail.findViewById(R.id.notes).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("Ring at the goods entrance", text(popup, R.id.textview_notes));
	}

	@Test
	public void rejectAfterConfirmationThenAcceptAndStart() {
		JobViewDetailedActivity detail = job(R.id.titleNew, 1001);
		detail.findViewById(R.id.reject).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to reject this job?", shadowOf(confirm).getMessage());
		// The reject status is only expected after the confirm dialog's positive button is tapped.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("1001", sent("1.01").get("jobid"));

		// A fresh detail screen for 1001 is opened from the New tab; job() first drops any screen
		// starts left pending.
		detail = job(R.id.titleNew, 1001);
		detail.findViewById(R.id.ackno).performClick();
		sent("6.01");
		// Start is checked to be visible once the acknowledgement status 6.01 has reached the
		// server.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.start).getVisibility());
		detail.findViewById(R.id.start).performClick();
		assertEquals("1001", sent("10.0").get("jobid"));
	}

	@Test
	public void messageNeedsAMilestoneThenSendsItWithTheText() {
		JobViewDetailedActivity detail = job(R.id.titleNew, 1001);
		detail.findViewById(R.id.menuMessages).performClick();
		MessageViewActivity messages = open(MessageViewActivity.class).get();
		EditText text = messages.findViewById(R.id.EditMessage);
		text.setText("old");
		// Tapping the message field clears the old text, as the empty string checked next shows.
		text.performClick();
		assertEquals("", text.getText().toString());
		// Submitting with no milestone chosen is refused with a toast.
		messages.findViewById(R.id.SubmitMessage).performClick();
		assertEquals("Please select Milestone", ShadowToast.getTextOfLatestToast());

		Spinner milestones = messages.findViewById(R.id.messages);
		// The spinner holds JobStatus items; the milestone is picked by description rather than by
		// a fixed position.
		for (int i = 0; i < milestones.getCount(); i++)
			if (((JobStatus) milestones.getItemAtPosition(i)).getDescription().equals("Delayed by traffic"))
				milestones.setSelection(i);
		text.setText("Stuck on the A34");
		messages.findViewById(R.id.SubmitMessage).performClick();
		// The chosen milestone goes out as status 0.61 with the typed text as its message, and the
		// screen finishes after sending.
		assertEquals("Stuck on the A34", sent("0.61").get("message"));
		assertTrue(messages.isFinishing());
	}

	@Test
	public void statusHistoryListsTimesAndDescriptions() {
		JobViewDetailedActivity detail = job(R.id.titleOnboard, 1003);
		detail.findViewById(R.id.menuHistoryList).performClick();
		ListView history = open(StatusViewActivity.class).get().getListView();
		// History rows are maps keyed by TIME and DESCRIPTION; the time keeps a trailing ": "
		// separator.
		Map<?, ?> row = (Map<?, ?>) history.getItemAtPosition(0);
		assertEquals("08:10:00: ", row.get("TIME"));
		assertEquals("Arrived at collection", row.get("DESCRIPTION"));
	}

	@Test
	public void addressRowOpensTheAddress() {
		JobViewDetailedActivity detail = job(R.id.titleNew, 1001);
		detail.getListView().performItemClick(null, 1, 1);
		AddressViewDetailedActivity address = open(AddressViewDetailedActivity.class).get();
		View screen = address.getWindow().getDecorView();
		// Row 1 is the job's second address; its screen joins name, company and street with
		// "\n\r".
		assertTrue(text(screen, R.id.address).startsWith("Sam Lee\n\rBright Lights Ltd\n\r3 High Street"));
		assertEquals("Delivered", text(screen, R.id.Collected));
	}
}
