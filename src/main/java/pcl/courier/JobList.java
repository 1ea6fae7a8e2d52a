/*
 * Holds an ordered, parcelable list of Job objects that can be searched by id or consignment,
 * filtered to unfinished addresses, and reordered by a score relative to one job. getJobs hands
 * out the live list, so callers share it and can change it. Only getActions locks the list while
 * iterating. Parcelling writes the list with writeList and reads it back with Job's class loader.
 */
package pcl.courier;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// ----------------------------------------------------------------------------
public final class JobList implements Parcelable  {
	private static final String TAG = JobList.class.getSimpleName();

	private ArrayList<Job> m_jobs = null;

	public JobList() {
		m_jobs = new ArrayList<Job>();
	}

	private JobList(Parcel in) {
		// Needs Job's class loader so the parcelled Job objects can be recreated.
		m_jobs = in.readArrayList(Job.class.getClassLoader());
		} 

	public static final Parcelable.Creator<JobList> CREATOR = new Parcelable.Creator<JobList>() {
		public JobList createFromParcel(Parcel in) {
			return new JobList(in);
		}

		public JobList[] newArray(int size) {
			return new JobList[size];
		}
	};
	
	@Override public int describeContents()
	{
		return 0;
	}
	
	public void clear() {
		m_jobs.clear();
	}

	public void addJob( Job p_job ) {
		m_jobs.add( p_job);
	}
	
	public List<Job> getJobs()
	{
		return m_jobs;
	}
	
	/**
	 * Gathers every incomplete address across all jobs, in job order and then address order; with
	 * no jobs it returns an empty list, never null.
	 */
	public List<Address> getActions()
	{
		List<Address> result = new ArrayList<Address>();
		synchronized (m_jobs) {
			for( Job job : m_jobs )
			{
				for( Address address : job.getAddresses())
				{
					if( address.getComplete() == false )
						result.add( address );
				}
			}
		}
		return result;
	}

	/**
	 * The first matching job is returned; null means no job matched.
	 */
	public Job findByConsignment(String p_consignmentNote) {
		
		for( Job job : m_jobs )
		{
			if( job.consignmentMatches( p_consignmentNote ))
			{
				return job;
			}
		}

		return null;
	}

	public JobList replaceAll( JobList jobList, Object o )
	{
		return null;
	}

	@Override
	public void writeToParcel( Parcel parcel, int flags )
	{
		try
		{
			parcel.writeList(m_jobs );
		}
		catch (Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the static comparison job, scores every job against its comparison address, and then
	 * sorts the live list in place with SortByAddressType.
	 */
	public void sortByAddressType( Job forJob )
	{
		SortByAddressType.setCompareJob( forJob );
		Address compareAddress = SortByAddressType.getCompareAddress();
		
		// weight each job
		for( Job job : m_jobs )
		{
			job.calculateSortScore( compareAddress );
		}

		Collections.sort( m_jobs, new SortByAddressType() );
	}

	/**
	 * Changes nothing; it only logs the given job's completed collections and deliveries.
	 */
	public void updateJobist( Job forJob )
	{
		List<Address> jobAddress = forJob.getAddresses();
		
		if( jobAddress != null )
		{
			for( Address myAddress : jobAddress )
			{
				if (myAddress.getIsCollection())
				{
					if( myAddress.getComplete() )
						Log.i( TAG, "Address is collected " + myAddress.getPostCode(true));
				}
				else if( myAddress.getIsDelivery() && myAddress.getComplete() )
					Log.i( TAG, "Address is delivered " + myAddress.getPostCode(true));
			}
		}
	}

    public int length()
    {
        return m_jobs.size();
    }

	public int size() {
		return m_jobs.size();
	}

	public Job findById( int p_jobid) {
		for( Job job : m_jobs )
		{
			if( job.getJobid() == p_jobid)
			{
				return job;
			}
		}

		return null;
	}
}
