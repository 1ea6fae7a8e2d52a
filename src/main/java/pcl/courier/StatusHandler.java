/*
 * Keeps a queue of job status updates across restarts by storing it as a marshalled Parcel in a
 * private app file. The constructor loads that file, and addStatusUpdate stamps a rid on each new
 * status, appends it, saves the file and asks the service to start its update task.
 * sendStatusUpdates then sends entries oldest first and removes the one whose rid the server's
 * reply reports, saving after each removal. m_statusUpdateListLock guards the list on these paths.
 */
package pcl.courier;

import android.content.Context;
import android.os.Parcel;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StatusHandler 
{
	private static final String TAG = "Courier:" + StatusHandler.class.getSimpleName();
	
	private Context m_context = null;
	private CourierService m_courierService = null;
	private StatusList m_StatusUpdateList = null;
	private Object m_statusUpdateListLock = null;
	
	public StatusHandler(CourierService courierService, Context context)
	{
		m_context = null;
		m_courierService = null;
		m_StatusUpdateList = null;
		m_statusUpdateListLock = null;
		
		if (null == m_statusUpdateListLock)
			m_statusUpdateListLock = new Object();
		
		m_courierService = courierService;
		m_context = context;
		
		// m_context and the lock must be set before this, because loading uses both.
		loadStatusCache();
	}
	
	public void onDestroy()
	{
		Log.i(TAG, "Service destroying");
		
		if (null != m_statusUpdateListLock)
			m_statusUpdateListLock = null;
	}
	
	private void loadStatusCache()
	{
		// Try to read the status update cache
		try 
		{
			if (null == m_StatusUpdateList)
				m_StatusUpdateList = new StatusList();
			
			// The parent of getFileStreamPath is the directory openFileOutput writes to, so this
			// reads the same file saveStatusCache writes.
			File path = m_context.getFileStreamPath(Config.STATUS_FILE);
			path = path.getParentFile();

			File file = new File(path, Config.STATUS_FILE);
			int data_size = (int)file.length();
			// A missing or empty file leaves the new empty list in place; on an I/O error the list
			// is kept as it was.
			if (data_size > 0)
			{
				FileInputStream is = new FileInputStream(file);

				// Reconstitute the bytes into a Parcel
				byte[] data = new byte[data_size];
				int bytes_read = is.read(data, 0, data_size);
				Parcel parcel = Parcel.obtain();
				// Only the bytes actually read are unmarshalled, and setDataPosition(0) rewinds so
				// the CREATOR reads from the start.
				parcel.unmarshall(data, 0, bytes_read);
				parcel.setDataPosition(0);

				// Convert the Parcel back to an object
				synchronized(m_statusUpdateListLock)
				{
					m_StatusUpdateList = StatusList.CREATOR.createFromParcel(parcel);
				}
				parcel.recycle();
				
				is.close();
			}
		}
		catch(FileNotFoundException fnf)
		{
			fnf.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	
	private void saveStatusCache()
	{
		// Save the status update cache
		try 
		{
			FileOutputStream os = m_context.openFileOutput(Config.STATUS_FILE, 
					CourierActivity.MODE_PRIVATE);
			
			Parcel parcel = Parcel.obtain();
			synchronized(m_statusUpdateListLock)
			{
				m_StatusUpdateList.writeToParcel(parcel, 0);
			}
			
			os.write(parcel.marshall());
			os.close();
			parcel.recycle();
		}
		catch(FileNotFoundException fnf)
		{
			fnf.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	
	private String GenerateRid()
	{
		Time now = new Time();
		now.setToNow();
		
		// The rid is the local time in RFC 2445 form to the second, so two updates added within
		// one second get the same rid.
		return now.format2445();
	}
	
	public void addStatusUpdate(JobStatus status)
	{
		synchronized(m_statusUpdateListLock)
		{
			status.setRid(GenerateRid());
			
			m_StatusUpdateList.addStatus(status);
		}

		saveStatusCache();
		
		// If the service is available, try to send the update to the server
		if (null != m_courierService)
			m_courierService.startUpdateTask(100, false);
	}
	
	public int getStatusCount()
	{
		int iCount = 0;
		
		synchronized(m_statusUpdateListLock)
		{
			iCount = m_StatusUpdateList.size();
		}
		
		return iCount;
	}
	
	public void sendStatusUpdates(String session)
	{
		boolean ok = false;

		// In offline mode the queue is dropped without sending anything.
		if (Config.RUN_OFFLINE)
		{
			m_StatusUpdateList.clear();
		}
		
		while (m_StatusUpdateList.size() >= 1)
		{
			ok = false;

			// Each pass sends the head of the queue; the loop ends when the queue is empty, when
			// no entry matches the reply's rid, or on any error.
			JobStatus status = m_StatusUpdateList.get(0);
			
			m_courierService.processStatus(status);
			
			InputStream is = m_courierService.GetHttpComms().SendStatus(status, status.getRid(), session);
			
			try
			{
				SearchResult lastResult = m_courierService.GetJobSearcher().parseXml(is);
				
				String ridLastAttempt = lastResult.getLastRid();
				
				synchronized(m_statusUpdateListLock)
				{
					List<JobStatus> statusList = m_StatusUpdateList.getList();
		    		
		    		for (JobStatus statusItem : statusList)
		    		{
		    			// The entry removed is whichever one matches the rid the server reports,
		    			// compared ignoring case.
		    			if (statusItem.getRid().compareToIgnoreCase(ridLastAttempt) == 0)
		    			{
		    				m_StatusUpdateList.getList().remove(statusItem);

		    				// saveStatusCache takes the same lock again; Java monitors are
		    				// reentrant, so this thread does not block.
		    				saveStatusCache();
		    				
				    		ok = true;
				    		// Breaking straight after remove keeps the for-each iterator from
				    		// advancing over the changed list.
				    		break;
		    			}
		    		}
				}
				
				lastResult.setUpdate(true);
				
				m_courierService.postJobUpdates(lastResult);
			}
			catch (Throwable e) 
			{
				Log.w(TAG, "sendStatusUpdates", e);
				// Nothing was removed: the entry stays first and is sent again on the next pass.
				break;
			}
			
			if (!ok) break;
		}
	}
}
