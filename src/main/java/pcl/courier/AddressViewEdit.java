package pcl.courier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the selected jobs plus collected jobs bound for the same first postcode digit, so the user
 * can check which to keep. Yes writes the checked jobs back and returns RESULT_YES; No returns
 * RESULT_NO.
 */
public class AddressViewEdit extends CourierListActivity  implements View.OnClickListener, AdapterView.OnItemClickListener {	
	private ArrayList<HashMap<String, String>> m_list = null;
	private AddressAdapter m_adapter = null;
	private ListView m_listView = null;	
	/**
	 * Static so getDisplayedJobList can read it from outside; it holds the list of whichever
	 * instance last ran onResume.
	 */
	private static JobList m_displayedJobList = null;	
	private Job m_jobFound = null;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		m_displayedJobList = savedInstanceState.getParcelable("m_displayedJobList");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);
		// Store our "local" copy of the loaded list
		savedInstanceState.putParcelable("m_displayedJobList", m_displayedJobList);
	}	
	
	@Override
	protected void onResume(){
		super.onResume();
		// Defaults to RESULT_NO, so Back or an early finish reports the same as No.
		setResult(Config.RESULT_NO);
		m_list = new ArrayList<HashMap<String,String>>();		
		if (m_selectedJobList == null || m_selectedJob == null || m_list == null) {
			finish();
			return;
		}
		
		// Copy the same job list, m_selectedJobList, to another job list, m_displayedJobList, for display
		m_displayedJobList = new JobList();
		Iterator<Job> iterator1 = m_selectedJobList.getJobs().iterator();
		while (iterator1.hasNext()) {
			m_displayedJobList.addJob(iterator1.next());
		}		
		
		// Loop through the address list with ONLY ONE job selected => m_selectedJob
		String compareSuburb = m_selectedAddress.getPostCode(true);
		List<Address> addressList = m_selectedJob.getAddresses();
		Iterator<Address> iterator2 = addressList.iterator();
		while (iterator2.hasNext()) {
			Address address = iterator2.next();
			if(address.getIsDelivery())	compareSuburb = address.getPostCode(true);
		} // while				
		
		if(compareSuburb == null || compareSuburb.length() <=0)	{
			// This job does not have destination suburb
			// Show the same job list, FULL, it has been copied above
		}
		else{
			// Only the first character is compared, e.g. "2000" and "2150" both give "2" and
			// match, "3000" does not.
			String statePostcode = compareSuburb.substring(0,1);		
			
			// Get a list of "collected" jobs 
			Iterator<Job> iterator3 = myApp.getLatestJobList().getJobs().iterator();
			while(iterator3.hasNext()) {
				Job job = iterator3.next();
				List<Address> jobAddressList = job.getAddresses();
				if(jobAddressList.size() <=0) continue;
				
				String jobLocation = null;		
				Iterator<Address> iterator4 = jobAddressList.iterator();
				while(iterator4.hasNext()){
					Address address = iterator4.next();
					// Only jobs with status STATUS_COLLECTED or above count, and the last delivery
					// address wins; any other job is skipped below.
					if(address.getIsDelivery() && (job.getCurStatusValue() >= Config.STATUS_COLLECTED)){
						jobLocation = address.getPostCode(true);
					}
				}
				if(jobLocation == null || jobLocation.length() <=0) continue;
				
				if(statePostcode.compareTo(jobLocation.substring(0, 1)) ==0){
					// The compare state is in the same as the "collected" location
					// Check if this job was not in the m_displayedJobList 
					boolean isFound = false;
					// Skips jobs whose consignment is already listed, so a selected job is never
					// shown twice.
					Iterator<Job> iterator5 = m_displayedJobList.getJobs().iterator();
					while (iterator5.hasNext()) {
						Job job2 = iterator5.next();
						if(job2.getConsignment().compareTo(job.getConsignment()) == 0)	{
							isFound = true;
							break;
						} // if
					} // while --> check existing
					
					// Add "collected" job into the m_displayedJobList
					if(!isFound) m_displayedJobList.addJob(job);				
				} // if
			}// while --> loop for each collected job in myApp.getLatestJobList()				
		}
		

		final Button yes = (Button) findViewById(R.id.Yes);
		final Button no = (Button) findViewById(R.id.No);
		final Button scan = (Button) findViewById(R.id.Scan);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		scan.setOnClickListener(this);	
		yes.setClickable(true);
		no.setClickable(true);
		scan.setClickable(true);
		
		// Set adapter with check box image
		m_adapter = new AddressAdapter( this, m_list, R.layout.address_edit_row,
				new String[] { "CONSIGNMENT", "PIECES", "POSTCODE", "COMPANY" }, 
				new int[]  { 	R.id.consignmentE, 
								R.id.piecesE, 
								R.id.postcodeE, 
								R.id.companyE });		
		setListAdapter(m_adapter);
        
		// Init list view
		m_listView = getListView();
		m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		
        m_listView.requestFocus();				
        m_listView.requestFocusFromTouch();
        m_listView.setSelection(0);
        m_listView.setOnItemClickListener(this);	
        onUpdateList();
	}
	
	/**
	 * Only the layout is set here; all wiring happens in onResume so the list is rebuilt each time
	 * the screen returns.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_view_edit);
	}	
	
	/**
	 * Null until the first onResume of this screen.
	 */
	public static JobList getDisplayedJobList(){
		return m_displayedJobList;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View convertView, int position, long id) {
		// Positions follow the order onUpdateList built the rows in, after sortByAddressType.
		m_adapter.toggle(position);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_listView = null;
		m_list = null;
	} 
	
	@Override
	public void onBarcodeScanned(String data, String strFormat) {
		boolean found = false;

		// Search in the list of displayed job list ONLY!!!
		// Loop through the displayed job list
		Iterator<Job> iterator = m_displayedJobList.getJobs().iterator();
		while ( iterator.hasNext() ) {
			Job job = iterator.next();
			if(job.getConsignment().compareTo(data)==0){				
				job.setSelected(2);
				found = true;
				break;
			}
		} // while iterator

		// Add job into the displayed job if job NOT FOUND
		if(!found){
			// Reset so the dialog listener only ever adds the job matched by this scan.
			m_jobFound = null;
			Iterator<Job> iterator2 = myApp.getLatestJobList().getJobs().iterator();
			while ( iterator2.hasNext() ) {
				Job job = iterator2.next();	            	
				if(job.getConsignment().compareTo(data)==0){					
					m_jobFound = job;					
					found = true;
					break;
				}
			} // while iterator

			if(!found || m_jobFound == null){				
				// Consignment NOT found in any job
				Toast.makeText(getBaseContext(), getString(R.string.notFoundJob) + data, Toast.LENGTH_SHORT).show();					
			}
			else{
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final AlertDialog dialog = builder.setMessage("Not Found: Do you want to add job: " + data + " into list?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();					
			}			
		}

		// Runs even while the dialog is open; the Yes button refreshes again after adding.
		onUpdateList();

	} // onBarcodeScanned
	
	// The click listener for the "add job" alert dialog
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				// Consignment FOUND!!! in the whole job inside the myApp.getLatestJobList()

				// Item is "found" so add it to the list of selected jobs
				m_displayedJobList.addJob( m_jobFound );
				m_jobFound.setSelected(2);

				onUpdateList();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
    }; // End Click Listener

	// Rebuild the selected job list from the checked displayed jobs
	public void updateSelectedJobList(){		
		// Cleared first, then refilled with checked jobs in display order; if none are checked it
		// stays empty and setSelectedJobList is not called.
		m_selectedJobList.getJobs().clear();		
		Iterator<Job> iterator = m_displayedJobList.getJobs().iterator();
		while (iterator.hasNext()) {
			Job jobSelected = iterator.next();
			if(jobSelected.getSelected() > 0){
				m_selectedJobList.addJob(jobSelected);
				setSelectedJobList(m_selectedJobList);				
			}
		}
	} // updateSelectedJobList()	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.Yes){
			setResult(Config.RESULT_YES);
			// The shared list must be updated before finish so the caller reads the new selection.
			updateSelectedJobList();
			finish();
		}
		else if (v.getId() == R.id.No){
			setResult(Config.RESULT_NO);
			finish();
		}
		else if (v.getId() == R.id.Scan){
			// Call the scanning function in the parent class
			scanBarcode();
		}

	} // onClick

	
	// Update the list - management of "checked"
	public void onUpdateList() {
		/* No address found - NO data in the list */
		if(m_displayedJobList.getJobs().isEmpty()) {
			// Returns without touching m_list, so rows from an earlier call stay on screen.
			Toast.makeText(getBaseContext(), getString(R.string.noMatchingJobs), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Show the list and complete the function
		int i=0;
		m_list.clear();		
		// Sorted before rows are built so row index i and the adapter's check state line up.
		m_displayedJobList.sortByAddressType(m_selectedJob);
		Iterator<Job> iterator1 = m_displayedJobList.getJobs().iterator();		
		// LOOP: For each job in this list set the data for display in the list hash map
		while (iterator1.hasNext()) {					
			Job job = iterator1.next();	
			List<Address> addressList = job.getAddresses();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("CONSIGNMENT", job.getConsignment());
			map.put("PIECES",  job.getPcs() + " pcs");

			// Show the delivery address if there is one, otherwise the first address
			String company = addressList.get(0).getCompany();
			String postCode = addressList.get(0).getPostCode(true);
			Iterator<Address> iterator2 = addressList.iterator();
			while (iterator2.hasNext()) {
				Address address = iterator2.next();
				if(address.getIsDelivery()){
					company = address.getCompany();
					postCode = address.getPostCode(true);						
				}
			}
			map.put("COMPANY", company);
			map.put("POSTCODE", postCode);

			// Pieces must be an integer string; anything else throws NumberFormatException.
			int pcs = Integer.parseInt(job.getPcs().trim());
			// Show check box
			if( job.getSelected() > 0){
				// Check state is keyed by row index, not by consignment.
				m_adapter.setChecked(i, true);
			}
			else{
				m_adapter.setChecked(i, false);
			}

			m_list.add(map);
			i++;
		} // while
		m_adapter.notifyDataSetChanged();	
	} // onUpdateList	
	
} // class AddressViewEdit
