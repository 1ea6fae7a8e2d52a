/*
 * Screen that lets the user confirm the piece count for the selected job and address, then queues
 * a status update and closes. The picker starts at the job's piece count. The checkbox switches
 * between good condition and a noted problem with an optional photo. Submit builds a JobStatus
 * that carries the count, message, encoded photo and address postcode.
 */
package pcl.courier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

public class NumberCount extends CourierActivity implements View.OnClickListener{
	
	private Button Back;
	private Button SubPcs;
	private CheckBox CheckGoodCondition;
	private Button Pcspicture;
	private Uri outputFileUri;
	/**
	 * Picker bounds: counts run from 0 to 999 pieces.
	 */
	final int minValue = 0;
	final int maxValue = 999;
	NumberPicker NumberOfPieces;
	private EditText m_message=null;
	
	protected static final TextView edittext = null;
	private boolean has_picture=false;
	public NumberCount(){
		super();
		m_message=null;
		has_picture=false;
	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_picker);		
		m_message=(EditText)findViewById(R.id.PcsMessage);
		Back = (Button) findViewById(R.id.Back);
		Back.setOnClickListener(this);
		
		CheckGoodCondition = (CheckBox) findViewById(R.id.checkBox1);
		CheckGoodCondition.setChecked(true);
		CheckGoodCondition.setOnClickListener(this);
		
		SubPcs = (Button) findViewById(R.id.SubmitPcs);
		SubPcs.setOnClickListener(this);
		
		// The picker starts at the selected job's piece count. With wrapping off, scrolling stops
		// at 0 and 999 instead of jumping from one end to the other. Blocking descendant focus
		// keeps the picker's inner text field from taking keyboard input.
		NumberOfPieces = (NumberPicker) findViewById(R.id.np);
		NumberOfPieces.setMinValue(minValue);
		NumberOfPieces.setMaxValue(maxValue);
		NumberOfPieces.setValue(m_selectedJob.getPieces());
		NumberOfPieces.setMaxValue(999);
		NumberOfPieces.setEnabled (true);
		NumberOfPieces.setWrapSelectorWheel(false);
		NumberOfPieces.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setSelectedJob(m_selectedJob);
		Pcspicture = (Button) findViewById(R.id.Pcspicture);
		Pcspicture.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.Back) {
				setResult(Config.RESULT_NO);
				finish();
		}
		if(v.getId() == R.id.Pcspicture) {
			// Uses request code Config.VIEW_POD_PHOTO; onActivityResult below sets has_picture on
			// the return.
			takePhoto(Config.VIEW_POD_PHOTO);
		}
		// Status Config.STATUS_PARCEL_GOODCONDITION means good condition and
		// Config.STATUS_ACKNOWLEDGED_PIECES otherwise. When checked, the message is just the count,
		// e.g. "3". When unchecked, the note is prefixed, e.g. "box dented: 3 piece(s)". The status
		// is only queued here. The activity finishes with result Config.RESULT_ADDRESS_COMPLETE,
		// while Back uses Config.RESULT_NO.
		if(v.getId() == R.id.SubmitPcs) {
			JobStatus status=new JobStatus();
			status.addJob(m_selectedJob);
			status.setStatus(Config.STATUS_ACKNOWLEDGED_PIECES);
			NumberOfPieces = (NumberPicker) findViewById(R.id.np);	
			status.setPieces(String.valueOf(NumberOfPieces.getValue()));
			status.setMessage(String.valueOf(NumberOfPieces.getValue()));
			CheckGoodCondition = (CheckBox) findViewById(R.id.checkBox1);
			if(CheckGoodCondition.isChecked()){
			status.setStatus(Config.STATUS_PARCEL_GOODCONDITION);
			}
			else {
				status.setMessage(String.format("%s: %s piece(s)", m_message.getText().toString(),NumberOfPieces.getValue()));
			}
			status.setPhoto(m_photoEncoded);
			status.setPostCode(m_selectedAddress.getPostCode(false));
			addToSavedStatusList(status);
			setResult(Config.RESULT_ADDRESS_COMPLETE);
			finish();
		}
		// Checked means good condition: the photo button is disabled and the problem note is
		// hidden. Unchecked enables the button and shows the note, so the user can describe and
		// photograph the problem.
		if(v.getId() == R.id.checkBox1){
			CheckGoodCondition = (CheckBox) findViewById(R.id.checkBox1);
			if (CheckGoodCondition.isChecked()){
				Pcspicture.setEnabled (false);
				m_message.setVisibility(View.GONE);
			}
			else{
				Pcspicture.setEnabled (true);
				m_message.setVisibility(View.VISIBLE);
			}			
		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Set for every request and result code that arrives here.
		has_picture=true;
	}
	@Override
    public void onBackPressed() {
        super.onBackPressed();
	}	
}
