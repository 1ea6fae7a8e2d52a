package pcl.courier;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks how many pieces of a multi-piece job were found. Fewer than the "pieces" extra stores the
 * count on the selected job (Job.setCounted) and returns Config.RESULT_MISSING; the full count
 * returns Config.RESULT_OK.
 */
public class QueryPieces extends CourierActivity implements View.OnClickListener {

	private int m_expected = 0;
	private EditText m_counted = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_pieces);
		m_expected = Integer.parseInt(getIntent().getStringExtra("pieces").trim());
		TextView text = (TextView) findViewById(R.id.queryPcsText);
		text.setText(String.format("%s: %d piece(s)", m_selectedJob.getConsignment(), m_expected));
		m_counted = (EditText) findViewById(R.id.queryPcs);
		m_counted.setText(String.valueOf(m_expected));
		Button submit = (Button) findViewById(R.id.queryPcsSubmit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.queryPcsSubmit) {
			int counted;
			try {
				counted = Integer.parseInt(m_counted.getText().toString().trim());
			} catch (NumberFormatException e) {
				alertDialog(this, "Piece count", "Please enter the number of pieces found");
				return;
			}
			if (counted < m_expected) {
				m_selectedJob.setCounted(String.valueOf(counted));
				setResult(Config.RESULT_MISSING);
			} else {
				setResult(Config.RESULT_OK);
			}
			finish();
		}
	}
}
