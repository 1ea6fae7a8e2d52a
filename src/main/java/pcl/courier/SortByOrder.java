/*
 * Orders jobs by getOrder ascending; Integer.compareTo gives the sign without subtracting, so
 * large values cannot overflow.
 */
package pcl.courier;

import java.util.Comparator;

public class SortByOrder implements Comparator
{
	@Override
	public int compare(Object obj1, Object obj2) 
	{
		Job job1 = (Job)obj1;
		Job job2 = (Job)obj2;
		
		int order1 = job1.getOrder();
		int order2 = job2.getOrder();
		
		return Integer.valueOf(order1).compareTo(order2);
	}
}
