package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppHost {

	@Test
	public void startLogsInAndShowsTheJobs() {
		Robolectric.buildActivity(StartupActivity.class).setup();
		JobViewActivity main = open(JobViewActivity.class).get();
		LoginViewActivity login = open(LoginViewActivity.class).get();
		((EditText) login.findViewById(R.id.EditServer)).setText("mobile.dispatch.example");
		((EditText) login.findViewById(R.id.EditUser)).setText(DRIVER);
		((EditText) login.findViewById(R.id.EditPassword)).setText(PASSWORD);
		login.findViewById(R.id.LoginButton).performClick();
		waitFor("the job list", () -> myJobs(main) > 0);
		assertEquals(server.sessionOf(DRIVER), service.get().getCourierData().getSession());
	}

	private int myJobs(JobViewActivity main) {
		return main.getListView().getAdapter().getCount();
	}
}
