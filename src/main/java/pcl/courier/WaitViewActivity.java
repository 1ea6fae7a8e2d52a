package pcl.courier;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class WaitViewActivity extends CourierActivity 
implements View.OnClickListener 
{
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// finish() does not stop the rest of onResume, so the buttons and spinner are still set
		// up.
		if (null == m_selectedJob)
		{
			finish();
		}
		
	    Button btnSubmit = (Button)findViewById(R.id.SubmitWait);
	    Button btnClear = (Button)findViewById(R.id.ClearWait);
	    btnSubmit.setOnClickListener(this);
	    btnClear.setOnClickListener(this);
	    
		// Create a ArrayAdapter using the timings string array and default spinner layout.
		Spinner spinner = (Spinner)findViewById(R.id.wait);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.wait_array, android.R.layout.simple_spinner_item);
		// Specify the layout ArrayAdapter should use when presenting its timings
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.wait_view);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		setResult(RESULT_OK);
	}

	@Override
	public void onClick(View v) 
	{
		try
		{
			if (v.getId() == R.id.SubmitWait)
			{
				Spinner sMins = (Spinner)findViewById(R.id.wait);
				EditText editTextName = (EditText)findViewById(R.id.editName);
				// A spinner item that is not a number throws NumberFormatException, which the
				// catch below shows in the dialog.
				int mins = Integer.parseInt(sMins.getSelectedItem().toString());
				
				String name = editTextName.getText().toString();
				
				// Validation failures are thrown as Exception so their message is shown in the
				// alert.
				if (mins <= 0)
				{
					throw new Exception("Please select the number of minutes");
				}
				
				if (name.length() == 0)
				{
					throw new Exception("Please enter an authorised by name");
				}
				
				m_selectedJob.setWait(sMins.getSelectedItem().toString());
				m_selectedJob.setPodName(editTextName.getText().toString());
				
				// Result code Config.RESULT_NEEDSIGN tells the caller that the wait time and name
				// were stored on the job.
				setResult(Config.RESULT_NEEDSIGN);
				finish();
			}
			
			if (v.getId() == R.id.ClearWait)
			{
				Spinner sMins = (Spinner)findViewById(R.id.wait);
				// Clear only resets the spinner to its first item. The typed name is kept.
				sMins.setSelection(0);
			}
		}
		catch (Exception e)
		{
			// Bad parameter
			alertDialog(this, "Unable to authorise waiting time", e.getMessage());
    		return;
		}
	}
}
