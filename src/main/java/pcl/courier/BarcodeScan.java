/*
 * Returns a barcode typed into a text field, such as by a keyboard-mode scanner, to the calling
 * activity as SCAN_RESULT with RESULT_OK. The first key event starts a background task that
 * compares, once a second, the input length recorded on key-up; once it stops changing,
 * barcodeScanned runs on the UI thread, stops the task, sets the result and finishes. A button
 * opens an external app listing through ACTION_VIEW.
 */
package pcl.courier;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class BarcodeScan extends Activity{
	private EditText barcodeText = null;
	/**
	 * Gates both startThread and the poll loop; clearing it in barcodeScanned or onDestroy ends
	 * the loop after its current sleep.
	 */
	private volatile Boolean m_running = false;
	private Boolean m_scanned = false;
	private BarcodeScanThread barcodeScanThread = null;
	/**
	 * Written on the UI thread in onKey and read by the poll thread, so it is volatile.
	 */
	private volatile int contentLength = 0;
	
	private void barcodeScanned(){
		try {
			
		// The poll thread can post this again after the result is set; this guard keeps it to one
		// result.
		if(m_scanned) return;
		
		String barcode = barcodeText.getText().toString().trim();			
		// An empty field returns without setting m_scanned, so later polls keep trying until text
		// arrives.
		if (TextUtils.isEmpty(barcode)){
			return;
		}
		
		//-------------------------------
		// Stop the thread to listen the input from the keyboard
		try {
			if(m_running) {
				m_running = false;
				barcodeScanThread.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
						
		m_scanned = true;
		
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", barcode);
		intent.putExtra("SCAN_RESULT_FORMAT", "");
		
		setResult(Activity.RESULT_OK, intent);
		
		finish();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	@Override
    public void onDestroy() {
		m_running = false;
        super.onDestroy();
    }
	
	private void startThread(){
		try {
			if(!m_running) {
        		m_running = true;
        		barcodeScanThread = new BarcodeScanThread();
            	// Start the thread depending on Android version
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                	// Use alternative parallel thread execution
                	barcodeScanThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                	// Use normal execution
                	barcodeScanThread.execute();
        	} 
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private class BarcodeScanThread extends AsyncTask<Void, Void, Void>
	{				
		@Override
		protected Void doInBackground(Void... params) 
		{
			int contentLengthTemp = 0;
			try {				
				// Poll the input length once a second; the barcode is taken when it stops changing
				while (m_running) {
					Thread.sleep(1000);
					
					// Example: key-up sets the length to 12; the next tick sees 0 versus 12 and
					// stores 12; the tick after finds them equal and posts barcodeScanned.
					if(contentLengthTemp == contentLength){
						// The field is read on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								barcodeScanned();
							}
						});
					}
					
					contentLengthTemp = contentLength;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				
			}
			
			return null;
		} // doInBackground
	} // BarcodeScanThread
	
	@Override
	protected void onResume() {
		super.onResume();
		barcodeText.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.barcode_scan);
		
		final Button barcodeApp = (Button) findViewById(R.id.barcode_app);
		barcodeApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.synovio.barcode");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			}
		});
		
		barcodeText = (EditText) findViewById(R.id.barcode_input);
		barcodeText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					// Called on every key event, but it starts a new task only while m_running is
					// false.
					startThread();
					if(event.getAction() == KeyEvent.ACTION_UP){
						contentLength = barcodeText.length();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
               
                // Returning false lets the EditText still handle the key, so the character is
                // inserted.
                return false;
			}

		});
	}

	
}
