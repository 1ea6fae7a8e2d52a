/*
 * Orders jobs by descending getSortScore against a shared delivery address taken from the job
 * passed to setCompareJob, which must be called first; until an address is set, every pair
 * compares equal.
 */
package pcl.courier;

import java.util.List;
import java.util.Comparator;

public class SortByAddressType implements Comparator
{
	public static Address sortCompareAddress = null;
	public static Job sortCompareJob = null;
	
	public static void setCompareJob(Job job)
	{
		sortCompareJob = job;
		List<Address> addresses = sortCompareJob.getAddresses();
		for (Address address : addresses)
		{
			if (address.getIsDelivery())
			{
				sortCompareAddress = address;
				break;
			}				
		}
	}
	
	public static Address getCompareAddress()
	{
		return sortCompareAddress;
	}
	
	@Override
	public int compare(Object obj1, Object obj2) 
	{
		Job job1 = (Job)obj1;
		Job job2 = (Job)obj2;
		
		if (sortCompareAddress == null)
			return 0;

		int score1 = job1.getSortScore(sortCompareAddress);
		int score2 = job2.getSortScore(sortCompareAddress);

		// Higher score comes first: scores 7 and 3 give -4, so job1 sorts ahead.
		return score2 - score1;
	}
}
