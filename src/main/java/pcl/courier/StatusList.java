/*
 * Wraps an ArrayList of JobStatus so it can be passed and stored as a Parcel, with lookups by id
 * and by rid. writeToParcel writes the list with writeList, and the private Parcel constructor,
 * reached through CREATOR, reads it back with readArrayList.
 */
package pcl.courier;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class StatusList implements Parcelable 
{	
	private ArrayList<JobStatus> m_statuses;
	
	public StatusList(List<JobStatus> statusList)
	{
		m_statuses = new ArrayList<JobStatus>();
		
		for (JobStatus status : statusList)
		{
			addStatus(status);
		}
	}
	
	public StatusList()
	{
		m_statuses = new ArrayList<JobStatus>();
	}
	
	public void addStatus(JobStatus status)
	{
		m_statuses.add(status);
	}
	
	public void delStatus(JobStatus status)
	{
		m_statuses.remove(status);
	}
	
	/**
	 * Stamps each status of the other list with the consignment and id, then adds the same
	 * objects, so both lists share them.
	 */
	public void addList(StatusList statusList, String consignment, Integer id)
	{
		for (int i = 0; i < statusList.size(); i++)
		{
			JobStatus status = statusList.get(i);
			status.setConsignment(consignment);
			status.setJobid(id);
			m_statuses.add(statusList.get(i));
		}
	}
	
	public ArrayList<JobStatus> getArrayList()
	{
		return m_statuses;
	}
	
	/**
	 * Returns the backing list itself, so callers that remove through it change this object.
	 */
	public List<JobStatus> getList()
	{
		return m_statuses;
	}
	
	public void clear()
	{
		m_statuses.clear();
	}
	
	public JobStatus get(int index)
	{
		return m_statuses.get(index);
	}
	
	public void remove(int index)
	{
		m_statuses.remove(index);
	}
	
	public int size()
	{
		return m_statuses.size();
	}
	
	public Object reverseOrder()
	{
		return null;
	}
	
	public static final Parcelable.Creator<StatusList> CREATOR = new Parcelable.Creator<StatusList>() 
	{
		public StatusList createFromParcel(Parcel in)
		{
			return new StatusList(in);
		}
		
		public StatusList[] newArray(int size) 
		{
	        return new StatusList[size];
	    }
	};
	
	private StatusList(Parcel in)
	{
		// JobStatus's class loader lets readArrayList rebuild the elements.
		m_statuses = in.readArrayList(JobStatus.class.getClassLoader());
	}
	
	public int describeContents() 
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeList(m_statuses);
	}
	
	public JobStatus getStatusById(float id)
	{
		JobStatus status = null;
		
		List<JobStatus> statuses = getList();
		if (null == statuses)
			return status;
		
	    // The first match wins; null is returned when none matches.
	    for (JobStatus statusItem : statuses)
	    {
	    	if (statusItem.getId() == id)
	    	{
	    		status = statusItem;
	    		break;
	    	}
	    }
	    
	    return status;
	}
	
	public JobStatus findByRid(String rid)
	{
		for (JobStatus status : m_statuses)
		{
			// Matches ignoring case and returns the first hit, or null.
			if (status.getRid().compareToIgnoreCase(rid) == 0)
			{
				return status;
			}
		}
		return null;
	}
}
