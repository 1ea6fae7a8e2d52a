package pcl.courier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Launcher and notification target. A "jobid" extra is handed to JobViewActivity through
 * MyApp.setViewDetailed, then the main screen opens and this one finishes.
 */
public class StartupActivity extends Activity {
	private static final String TAG = StartupActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String jobid = getIntent().getStringExtra("jobid");
		if (jobid != null && jobid.length() > 0) {
			Log.i(TAG, "Opening job " + jobid);
			MyApp.getInstance().setViewDetailed(jobid);
		}
		// An existing main screen is brought to the front rather than started again.
		Intent intent = new Intent(this, JobViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
