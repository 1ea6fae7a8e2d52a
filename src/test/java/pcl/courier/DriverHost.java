package pcl.courier;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.robolectric.Robolectric;

/** A logged-in driver's steps shared by the job detail and address tests. */
public abstract class DriverHost extends AppHost {
	private JobViewActivity main;

	/** Logs in once and returns the main screen. */
	protected JobViewActivity login() {
		if (main == null) {
			Robolectric.buildActivity(StartupActivity.class).setup();
			main = open(JobViewActivity.class).get();
			LoginViewActivity login = open(LoginViewActivity.class).get();
			((EditText) login.findViewById(R.id.EditServer)).setText("mobile.dispatch.example");
			((EditText) login.findViewById(R.id.EditUser)).setText(DRIVER);
			((EditText) login.findViewById(R.id.EditPassword)).setText(PASSWORD);
			login.findViewById(R.id.LoginButton).performClick();
			waitFor("the job list", () -> main.getListView().getCount() > 0);
		}
		return main;
	}

	/** Opens a job from the given tab of the main screen. */
	protected JobViewDetailedActivity job(int tab, int jobid) {
		login();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		main.findViewById(tab).performClick();
		idle();
		ListView list = main.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Job && ((Job) list.getItemAtPosition(i)).getJobid() == jobid)
				list.performItemClick(null, i, i);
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
