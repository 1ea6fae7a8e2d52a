package pcl.courier;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders addresses by PTA, earliest first, then those with no PTA.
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

		// No PTA sorts last; two without one are equal
		if (pta1 == null)
			return pta2 == null ? 0 : 1;
		if (pta2 == null)
			return -1;
		
		return pta1.compareTo(pta2);
	}
}
