/*
 * Runs item check-in at a collection address or check-out at a delivery address, for the selected
 * job. The list is first filled from the job's existing item statuses. Each scan then commits a
 * JobStatus carrying the check-in or check-out flag, and updates the matching row or adds a new
 * one. A geofence is set once the service connects, and leaving it closes the screen. Closing
 * always commits a final status and clears the geofence.
 */
package pcl.courier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CheckScan extends CourierActivity {

	private String m_location = null;

	/**
	 * Set in onCreate from whether the selected address is a collection. It decides the flag and
	 * row mode of every scan.
	 */
	private int m_mode = Config.CHECKINMODE;
	
	BayAdapter adapter;
	
	Context context ;
	
	private String[] scandetail = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkitem);
		
		TextView header = (TextView) findViewById(R.id.scanpoint);
		
		if(m_selectedAddress.getIsCollection()){
			m_mode = Config.CHECKINMODE;
			header.setText("Checking In @ Collection");
		} else {
			m_mode = Config.CHECKOUTMODE;
			header.setText("Checking Out @ Delivery");
		}
		
		String encodedContents = null;
		
		String place = "NO LOCATION SCANNED";
		
		// The catch is empty. If getExtras() fails, both values keep their defaults, and place
		// stays "NO LOCATION SCANNED". So the postcode fallback runs only when extras exist but
		// neither key is present.
		try{
		Intent intent = getIntent();
		encodedContents = intent.getExtras().getString(
				"encodedBarcodeContents");
		place = intent.getExtras().getString(
				"locationScanString");
		} catch(Exception e){
			
		}

		TextView bay = (TextView) findViewById(R.id.bay);
		
		// The location comes from field 1 of the encoded contents first (the whole decoded text
		// when it has no '|'), then the location string, then the postcode.
		if (encodedContents != null) {
			scandetail = encodedContents.split("\\|");
			// For example, "A|B" gives "B", and "A" with no '|' gives "A".
			m_location= scandetail.length > 1 ? scandetail[1] : encodedContents;
		} else if(place != null){
			m_location= place;
		} else {
			m_location= myApp.getSelectedAddress().getPostCode(true);
		}
		
		bay.setText(m_location);

		Button scanner = (Button) findViewById(R.id.CheckItem);
		
		scanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				scanBarcode();
				
			}
		});
		
		ListView list = (ListView) findViewById(R.id.baylist);
		
		adapter = new BayAdapter(getBaseContext());
		
		list.setAdapter(adapter);
		
		Job job = myApp.getSelectedJob();
		
		StatusList items = job.getItemList();
		
		
		if(items != null){
			
			// Preloaded rows are always marked as check-in, so in check-out mode they show without
			// strike-through until they are scanned again.
			for (JobStatus js : items.getList()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("mode", Config.CHECKINMODE);
				map.put("unknown","0");
				map.put("warehouse","0");
				map.put("barcode", js.getScanned());
				map.put("time", js.getTime());
				adapter.rows.add(map);
			}
		}
		
		adapter.notifyDataSetChanged();
	
	}

	@Override
	protected void onServiceConnect() {
			super.onServiceConnect();
		
		// The geofence is set only after the service connects, since it is set from this callback.
		setGeofence();
	}
	
	// if the driver moves away from the address stop monitoring it.
	@Override
		protected void onLeftGeofence() {
			super.onLeftGeofence();
			// finish leads to onDestroy, which commits the closing status.
			finish();
	}

	@Override
	public void onBarcodeScanned(String barcode, String scanFormat){
		
		HashMap<String,Object> scanRow = new HashMap<String,Object>();
		
		JobStatus js = new JobStatus();
		
		Job job = myApp.getSelectedJob();
		
		if(m_mode == Config.CHECKINMODE){
			scanRow.put("mode", Config.CHECKINMODE);
			js.setCheckIn(true);
		} else {
			scanRow.put("mode", Config.CHECKOUTMODE);
			js.setCheckOut(true);
			// flag item as checked out
			job.itemCheckout(barcode);
		}
		
		Address address;
		
		address = myApp.getSelectedAddress();
		
		js.addJob(job);
		js.setMessage(m_location); // copy scanned details here
		js.setScanned(barcode);
		
		js.setPostCode(address.getPostCode(false));
		
		Calendar calendar = Calendar.getInstance();
		
		
		// The status time includes the date, while the row shows only the locale time.
		js.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
		
		js.setStatus("0.27");
		
		// This value is overwritten below before scanRow is used, so these rows never show as
		// unknown.
		scanRow.put("unknown", "1");
		// The status is committed before the list is checked, so a barcode that is not listed is
		// still reported.
		commitStatus(js);
		
		scanRow.put("unknown", "0");
		scanRow.put("warehouse", "0");
		scanRow.put("barcode", barcode);
		
		
		scanRow.put("time",
				DateFormat.getTimeFormat(getBaseContext()).format(
						calendar.getTime()));
		
		boolean bfound = false;
		
		// There is no break, so every row with this barcode gets the new time and mode. In
		// check-out mode the changed mode makes BayAdapter strike the barcode through.
		for(Map<String,Object>row: adapter.rows){
			if(row.get("barcode").equals(scanRow.get("barcode"))){
				row.put("time", scanRow.get("time"));
				row.put("mode", scanRow.get("mode"));
				
				bfound = true;
			}
		}
		
		if(bfound == false){
			adapter.rows.add(scanRow);
			// In check-out mode a barcode that is not listed was never checked in here, so the
			// driver is warned as well as the row being added.
			if(m_mode == Config.CHECKOUTMODE){
				DelayedAlert.display(this, true, "The scanned item had not been checked-in.");
			}
		}
	
		adapter.notifyDataSetChanged();
	}

	// report that checking has finished when the screen closes
	@Override
        protected void onDestroy() {
            
            // A closing status is committed on every destroy, including when leaving the geofence
            // closes the screen. It is sent before the geofence is cleared and before
            // super.onDestroy.
            JobStatus js = new JobStatus();
            
            Job job = myApp.getSelectedJob();
            
            Address addr;
            
            addr = myApp.getSelectedAddress();
            
            js.addJob(job);
            
            js.setPostCode(addr.getPostCode(false));
            
            Calendar calendar = Calendar.getInstance();
            
            // Only the hour and minute are sent, unlike the date-and-time format used for each
            // scan.
            js.setTime(new SimpleDateFormat("HH:mm").format(calendar.getTime()));
            
            js.setStatus("0.26");
            
            commitStatus(js);
            
            clearGeofence();
            
            super.onDestroy();
    }
}
