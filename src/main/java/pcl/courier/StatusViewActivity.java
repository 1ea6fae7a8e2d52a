/*
 * Shows the selected job's status history as rows of time and description. onResume builds a
 * SimpleAdapter over m_list and rebuilds the rows from the job's status list, taking each
 * description from the app's latest status list by status id.
 */
package pcl.courier;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatusViewActivity extends CourierListActivity
{
	private final static String TIME = "TIME";
	private final static String DESCRIPTION = "DESCRIPTION";

    private ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter m_adapter = null;
    private ListView m_listView = null;

    @Override
	protected void onResume()
	{
		super.onResume();

		m_adapter = new SimpleAdapter
		(
			this, 
			m_list, 
			R.layout.status_row, 
			new String[] {TIME, DESCRIPTION}, 
			new int[] {R.id.time, R.id.description}
		);
		
		setListAdapter(m_adapter);

		m_listView = getListView();
		m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (null == m_selectedJob)
		{
			// finish does not stop this method, so updateStatusView still runs and returns early
			// itself when there is no job.
			finish();
		}
		
		updateStatusView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.status_view);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		m_adapter = null;
		m_listView = null;

		setResult(RESULT_OK);
	}
	
	private void addStatusRow(JobStatus status)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		String time = new String();
		String description = new String();
		
		// The time is the text after the first 'T' with ": " added; with no 'T', indexOf gives -1
		// and the whole string is kept.
		int t_index = status.getTime().indexOf('T', 0);
		time = status.getTime().substring(t_index + 1);
		time += ": ";
		map.put(TIME, time);
		
		// Get a full JobStatus object for this ID
    	JobStatus statusFull = myApp.getLatestStatusList().getStatusById(status.getId());
    	// With no match the row gets no DESCRIPTION entry.
    	if (null != statusFull)
    	{
    		description = statusFull.getDescription();
    		map.put(DESCRIPTION, description);
    	}
    	
    	m_list.add(map);
	}
	
	private void updateStatusView()
	{
		StatusList statuses = null;
		
		if (null == m_selectedJob) return;
		
		statuses = m_selectedJob.getStatusList();
		
		// Rows are rebuilt from scratch on each call, so resuming does not duplicate them.
		m_list.clear();
		
		if (null != statuses)
		{
			List<JobStatus> statusList = statuses.getList();		
		    for (JobStatus status: statusList)
		    {
		    	addStatusRow(status);
		    }
		}
		
        m_adapter.notifyDataSetChanged();
	}
}
