/*
 * Shows the message history of the selected job and lets the driver send a milestone status with
 * free text. onCreate fills a spinner with a prompt entry and the statuses the driver may choose
 * from the app's latest status list, then lists the job's messages through a SimpleAdapter backed
 * by m_list. Send copies the chosen status id and the typed text onto the selected job, builds and
 * queues a JobStatus in sendStatus, sends the saved statuses and finishes with Config.RESULT_OK.
 * Refresh rereads the selected job from the app and rebuilds the list.
 */
package pcl.courier;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageViewActivity extends CourierListActivity implements View.OnClickListener
{
	private static final String TIME = "TIME";
	private static final String MESSAGE = "MESSAGE";
	/**
	 * Backs m_adapter; each row map uses the TIME and MESSAGE keys bound to R.id.time and
	 * R.id.message. It is changed in place and then the adapter is notified, so the adapter keeps
	 * the same list object.
	 */
	private ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter m_adapter = null;
	private ListView m_listView = null;
	private EditText m_message = null;
	private boolean has_picture = false;
	private Uri outputFileUri;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_view);
		// The result stays Config.RESULT_NO unless a message is sent, which sets it to
		// Config.RESULT_OK.
		setResult(Config.RESULT_NO);
		
		// Without a selected job there is nothing to show, so the screen is closed.
		if( m_selectedJob == null ) finish();
		
		m_adapter = new SimpleAdapter(this, m_list, R.layout.message_row, new String[] { TIME, MESSAGE }, new int[] { R.id.time, R.id.message });
		setListAdapter(m_adapter);

		m_listView = getListView();
		m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final Button sendButton = (Button) findViewById(R.id.SubmitMessage);
		final Button photoButton = (Button) findViewById(R.id.takepicture);
		final Button refreshButton = (Button) findViewById(R.id.RefreshMessage);
		m_message = (EditText) findViewById(R.id.EditMessage);
		sendButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		m_message.setOnClickListener(this);
		
		Spinner messages = (Spinner) findViewById(R.id.messages);
		
		ArrayAdapter<JobStatus> myAdap = new ArrayAdapter<JobStatus>(this, R.layout.spinner_layout);
		
		// Prompt entry at spinner position 0; onClick refuses position 0, so it is never sent.
		JobStatus header = new JobStatus();
		header.setDescription(getString(R.string.MilestoneSelect));
		myAdap.add(header);
		
		StatusList statuslist = myApp.getLatestStatusList();
		List<JobStatus> list = statuslist.getList();
		if( list != null )
		{
			if( list.size() > 0 )
				for( JobStatus status : list )
				{
					// Offers only statuses that have a description and whose driver field is "yes"
					// in any letter case.
					if( status.getDescription().length() > 0 && status.getDriver().equalsIgnoreCase("yes") ) myAdap.add(status);
				}
		}

		messages.setAdapter(myAdap);

		updateMessageView();

	}
	
	/**
	 * The status value is the job's message id as a float. The job's current status is set to it
	 * before the status is added to the saved list, and then the saved list is sent.
	 */
	public void sendStatus()
	{
		JobStatus tmpStat = new JobStatus();
		
		tmpStat.setTime(getTimeString());
		tmpStat.setPodDate(getDateString());
		tmpStat.setPostCode(m_selectedAddress.getPostCode(false));
		tmpStat.addJob(m_selectedJob);
		tmpStat.setPhoto(m_photoEncoded);
		tmpStat.setStatus(m_selectedJob.getMessageId().floatValue());
		tmpStat.setMessage(m_selectedJob.getMessage());
		
		m_selectedJob.setCurStatus(tmpStat.getStatusFloat());

		addToSavedStatusList(tmpStat);
		sendSavedStatusList();
	}
	
	
	/**
	 * Chooses the action by view id; Send returns early because the activity is finishing.
	 */
	public void onClick(View v)
	{
	      if (v.getId() == R.id.SubmitMessage)
	      {
	    	StatusList statuslist = myApp.getLatestStatusList();
	    	List<JobStatus> list = statuslist.getList();
	    	  
	  		Spinner messages = (Spinner) findViewById(R.id.messages);
	  		// Position 0 is the prompt and -1 means nothing is selected; both are refused.
	  		if( messages.getSelectedItemPosition() <= 0 )
	  		{
	  			Toast.makeText(this, "Please select Milestone", Toast.LENGTH_SHORT).show();
	  			return;
	  		}
	  		JobStatus status = (JobStatus) messages.getSelectedItem();

	    	m_selectedJob.setMessageId(status.getId());
			m_selectedJob.setMessage(m_message.getText().toString());
			
			sendStatus();
			
			setResult(Config.RESULT_OK);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			return;
	      }

	      if (v.getId() == R.id.RefreshMessage)
	      {
	    	updateMessageView();
	      }
	      
	      if (v.getId() == R.id.takepicture)
	      {
	    	takePhoto(Config.VIEW_POD_PHOTO);
	      }
	      
	      if (v.getId() == R.id.EditMessage)
	      {
	    	  // Tapping the message field clears any text already in it.
	    	  m_message.setText("");
	      }
	}

	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return true;
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Set for any returned activity, whatever the request or result code.
    	has_picture = true;
    }	

	private void addMessageRow(JobStatus status)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		String toptext = new String();
		// Keeps the text after the first 'T', e.g. "dayT12:30:00" shows "12:30:00: ". With no 'T',
		// indexOf returns -1 and substring(0) keeps the whole time.
		int timeindex = status.getTime().indexOf('T', 0);
		String bottomtext = status.getTime().substring(timeindex + 1) + ": ";
		// getTime() returns the TIME key, so this fills the adapter's time column.
		map.put(getTime(), bottomtext);
		map.put(MESSAGE, status.getMessage());

		m_list.add(map);
	}

	/**
	 * Rereads the selected job from the app, then rebuilds m_list from its messages; when the job
	 * has no message list, the view becomes empty.
	 */
	private void updateMessageView()
	{
		m_selectedJob = myApp.getSelectedJob();
		if( m_selectedJob == null ) return;
		StatusList msgList = m_selectedJob.getMsgList();

		m_list.clear();

		JobStatus curStat;
		if( msgList != null )
		{
			List<JobStatus> list = msgList.getList();
		
			Iterator<JobStatus> iterator = list.iterator();
			while (iterator.hasNext())
			{
				curStat = iterator.next();
				addMessageRow(curStat);
			}
		}
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the map key used for the time column, not a time.
	 */
	public static String getTime()
	{
		return TIME;
	}




	
	
}
