package pcl.courier;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Proof of delivery details: the receiver's name with the date and time, set on the selected job.
 * Signature returns Config.RESULT_OK and Photo Config.RESULT_NEEDPHOTO; a "nophoto" extra other
 * than 0 hides Photo.
 */
public class PodViewDetailsActivity extends CourierActivity implements View.OnClickListener {

	private EditText m_name = null;
	private EditText m_date = null;
	private EditText m_time = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pod_details);
		m_name = (EditText) findViewById(R.id.podName);
		m_date = (EditText) findViewById(R.id.podDate);
		m_time = (EditText) findViewById(R.id.podTime);
		m_date.setText(getDateString());
		m_time.setText(getTimeString());
		Button sign = (Button) findViewById(R.id.podSign);
		Button photo = (Button) findViewById(R.id.podPhoto);
		sign.setOnClickListener(this);
		photo.setOnClickListener(this);
		if (getIntent().getIntExtra("nophoto", 0) != 0) {
			photo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		String name = m_name.getText().toString().trim();
		if (name.length() == 0) {
			alertDialog(this, "Proof of delivery", "Please enter the receiver's name");
			return;
		}
		m_selectedJob.setPodName(name);
		m_selectedJob.setPodDate(m_date.getText().toString());
		m_selectedJob.setPodTime(m_time.getText().toString());
		setResult(v.getId() == R.id.podPhoto ? Config.RESULT_NEEDPHOTO : Config.RESULT_OK);
		finish();
	}
}
