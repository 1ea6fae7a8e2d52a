/*
 * Handles scans made after a bay location has been scanned. The starting intent carries a
 * '|'-separated location string: field 1 is the location and field 2 the status sent with every
 * scan. Each barcode is treated as a manifest, a known single-piece consignment, a known
 * multi-piece consignment (handed to QueryPieces, finished in onActivityResult), or an unknown
 * consignment. Every case commits a JobStatus and adds a row to the BayAdapter list. The key
 * handlers consume hardware scan-key and Enter events.
 */
package pcl.courier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bayscan extends CourierActivity {

	private Intent m_service = null;

	/**
	 * Set from field 1 of the location scan and sent as the pod name of each bay status.
	 */
	private String m_location = null;
	
	/**
	 * Cleared on key down and set again on key up, for the matched scan codes and for Enter.
	 */
	private boolean mbKeyDown = true;
	
	private final int SCANKEY = 148;
	
	private final int SCANTIMEOUT = 1500;
	
	long mScanAccount = 0;
	
	BayAdapter adapter;
	
	ListView list;
	
	Button missing;
	
	Button cont;
	
	/**
	 * The split location scan: index 1 is the location, index 2 the status string.
	 */
	private String[] scandetail = null;
	
	Context context ;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);

		Button scanner = (Button) findViewById(R.id.bayscan);
		TextView bay = (TextView) findViewById(R.id.bay);

		Intent intent = getIntent();
		String encodedContents = intent.getExtras().getString(
				"encodedBarcodeContents");

		if (encodedContents != null) {
			// The '|' is escaped because split takes a regex, where a bare '|' means alternation.
			// For example, "A|B|C" gives ["A", "B", "C"].
			scandetail = encodedContents.split("\\|");
			// With fewer than two fields the location stays null. With fewer than three there is
			// no bay status: a scan's commit fails, and a counted piece sends none.
			if(scandetail.length > 1){
				m_location= scandetail[1];
				bay.setText(scandetail[1]);
			}

		} else {
			bay.setText("Invalid location scanned");
		}
		
		scanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanBarcode();
			}
		});
	
		
		ListView bayList = (ListView) findViewById(R.id.baylist);
		
		// Starts empty; rows are added only by onBarcodeScanned.
		adapter = new BayAdapter(getBaseContext());
		
		bayList.setAdapter(adapter);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBarcodeScanned(String barcode, String scanFormat) {
	
		// Any exception in the body is printed and the scan is dropped. For example, if
		// scandetail[2] throws for an unknown barcode, no row is added for it.
		try{
			
		Calendar calendar = Calendar.getInstance();
		
		// The "manifest:" prefix is 9 characters, and substring(9) strips it: "manifest:123" gives
		// "123". The anchored regex also needs at least one digit after the colon.
		if(barcode.length() > 8){
			Pattern p = Pattern.compile("^(?:manifest:\\d+)");
			Matcher m = p.matcher(barcode);
			
			if(m.find()){
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Manifest rows carry the scanFormat argument as their time, and they have no
				// warehouse or unknown flags.
				map.put("barcode", "Manifest " + barcode.substring(9));
				map.put("time", scanFormat);
				adapter.rows.add(map);
				adapter.notifyDataSetChanged();
				
				JobStatus statusm = new JobStatus();
				statusm.setPodName(m_location); // copy scanned details here
				statusm.addManisfest(barcode.substring(9));
				statusm.setStatus(scandetail[2]);
				// The early return keeps a manifest barcode from also being looked up as a
				// consignment.
				commitStatus(statusm);
				return;
			}
		}
		
		// A null result means the barcode matched no job in the latest list, and it is handled as
		// unknown.
		Job job = m_latestJobList.findByConsignment(barcode);
		
		boolean unknown = false;
		
		String warehouse = "0";
		if (job != null){ 
			// Selected before QueryPieces can start. onActivityResult takes its job from
			// myApp.getSelectedJob().
			setSelectedJob(job);
			
			
			if(job.getwarehouse()){
				warehouse = "1";
			}
			
			// With more than one piece, no status is sent here; it is sent when QueryPieces
			// returns. A row is still added below with unknown set to "0".
			if(job.getPieces() >  1){
				Intent intent = new Intent(Intent.ACTION_VIEW, null);
				intent.setClass(Bayscan.this, QueryPieces.class);
				intent.putExtra("jobid", job.getJobid());
				intent.putExtra("pieces", job.getPcs());
				startActivityForResult(intent, Config.VIEW_PCSCOUNT);
			} else {
				JobStatus status = new JobStatus();
				status.setPodName(m_location); // copy scanned details here
				status.addJob(job);
				
				status.setStatus(scandetail[2]);
				commitStatus(status);
				
			}
		} else {
			unknown = true;
		}
		
		// A row is built for every scan that is not a manifest, whether or not the job is known.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		if(unknown){
			JobStatus status = new JobStatus();
			status.setPodName(m_location); // copy scanned details here
			status.setConsignment(barcode);
			
			status.setStatus(scandetail[2]);
			map.put("unknown", "1");
			commitStatus(status);
		} else {
			map.put("unknown", "0");
		}

		map.put("barcode", barcode);

    	// Unlike manifest rows, this time comes from the device's locale time format.
    	map.put("time",
    			DateFormat.getTimeFormat(getBaseContext()).format(
    					calendar.getTime()));

		map.put("warehouse", warehouse);
		adapter.rows.add(map);
		adapter.notifyDataSetChanged();
		
		if(warehouse.equals("1")){
			Toast.makeText(
        			getBaseContext(),
        			getString(R.string.warehouse),
        			Toast.LENGTH_SHORT).show();
		}
		
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {

		// A missing-pieces result sends the fixed status and the counted pieces instead of the
		// bay. Any other result sends the bay status, when the location scan carries one.
		case Config.VIEW_PCSCOUNT:
			// For example, with 3 pieces counted the pod name is "Piece count: 3".
			if (resultCode == Config.RESULT_MISSING) {
				JobStatus statusm = new JobStatus();
				Job job = myApp.getSelectedJob();
				statusm.setPodName("Piece count: " + job.getCounted());
				statusm.addJob(job);
				statusm.setStatus("0.29");
				commitStatus(statusm);
			
			} else if (scandetail != null && scandetail.length > 2) {
				JobStatus status = new JobStatus();
				Job job = myApp.getSelectedJob();
				status.setPodName(m_location); // copy scanned details here
				status.addJob(job);
				status.setStatus(scandetail[2]);
				commitStatus(status);
        		Toast.makeText(
            			getBaseContext(),
            			getString(R.string.mulitpieces),
            			Toast.LENGTH_SHORT).show();
			}
			

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Every KEYCODE_UNKNOWN press is consumed, whatever its scan code. Only the three listed
		// scan codes touch mbKeyDown.
		case KeyEvent.KEYCODE_UNKNOWN: {
				if (event.getScanCode() == SCANKEY || event.getScanCode() == 87
						|| event.getScanCode() == 88) {

					try {
						if(mbKeyDown == true){
							mbKeyDown = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			return true;
		}
			
		case KeyEvent.KEYCODE_ENTER: {
			
			try {
				if(mbKeyDown == true){
					mbKeyDown = false;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		
		default:
			// All other keys keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_UNKNOWN: {
			if (event.getScanCode() == SCANKEY || event.getScanCode() == 87
					|| event.getScanCode() == 88) {

				try {
					mbKeyDown = true;
					}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			// This return sits outside the scan-code check, so every KEYCODE_UNKNOWN release is
			// consumed too.
			return true;
		
		case KeyEvent.KEYCODE_ENTER: {
			
			try {
				mbKeyDown = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
			
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
}
