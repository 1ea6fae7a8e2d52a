/*
 * The Clear and Accept buttons share one click handler, checked by view id, that works on the
 * SignatureCapture view and the selected job inherited from CourierActivity.
 */
package pcl.courier;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Captures the receiver's signature. Accept sets it as the selected job's pod and returns
 * Config.RESULT_OK; Clear empties it.
 */
public class PodViewSignatureActivity extends CourierActivity implements View.OnClickListener {

	private SignatureCapture m_signature = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pod_signature);
		m_signature = (SignatureCapture) findViewById(R.id.podSignature);
		Button accept = (Button) findViewById(R.id.podAccept);
		Button clear = (Button) findViewById(R.id.podClear);
		accept.setOnClickListener(this);
		clear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.podClear) {
			m_signature.ClearPodString();
		}
		if (v.getId() == R.id.podAccept) {
			String pod = m_signature.GetPodString();
			// With an empty pod string the alert is shown, the screen stays open and no result is
			// set, so the job keeps its previous pod.
			if (pod.length() == 0) {
				alertDialog(this, "Signature", "Please sign in the box");
				return;
			}
			m_selectedJob.setPod(pod);
			setResult(Config.RESULT_OK);
			finish();
		}
	}
}
