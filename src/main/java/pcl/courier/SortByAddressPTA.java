package pcl.courier;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders addresses by PTA, earliest first. A null PTA on either side compares as equal.
 */
public class SortByAddressPTA implements Comparator
{
	@Override
	public int compare(Object obj1, Object obj2) 
	{
		Address address1 = (Address)obj1;
		Date pta1 = address1.getPta();
		
		Address address2 = (Address)obj2;
		Date pta2 = address2.getPta();

		// If null return 0 - they equal
		if (pta1 == null)
			return 0;
		if (pta2 == null)
			return 0;
		
		return pta1.compareTo(pta2);
	}
}
