package pcl.courier;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/** A logged-in driver's steps shared by the job detail and address tests. */
public abstract class DriverHost extends AppHost {
	/** Opens a job from the given tab of the main screen. */
	protected JobViewDetailedActivity job(int tab, int jobid) {
		if (main == null)
			logIn();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		ListView list = main.getListView();
		int[] row = {-1};
		waitFor("job " + jobid + " in its tab", () -> {
			main.findViewById(tab).performClick();
			for (int i = 0; i < list.getCount(); i++)
				if (list.getItemAtPosition(i) instanceof Job && ((Job) list.getItemAtPosition(i)).getJobid() == jobid)
					row[0] = i;
			return row[0] >= 0;
		});
		list.performItemClick(null, row[0], row[0]);
		return open(JobViewDetailedActivity.class).get();
	}

	protected Map<String, String> sent(String statusid) {
		waitFor("status " + statusid, () -> server.statuses().stream().anyMatch(s -> statusid.equals(s.get("statusid"))));
		return server.statuses().stream().filter(s -> statusid.equals(s.get("statusid"))).findFirst().get();
	}

	protected String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the address in that row of the job's detail screen. */
	protected AddressViewDetailedActivity address(JobViewDetailedActivity detail, int row) {
		detail.getListView().performItemClick(null, row, row);
		return open(AddressViewDetailedActivity.class).get();
	}
}
