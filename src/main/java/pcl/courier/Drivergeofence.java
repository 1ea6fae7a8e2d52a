/*
 * Describes a fixed circle by its centre and radius and tests whether a position lies in it,
 * measuring distance from the centre with Point.distanceTo. All fields are final, so a fence never
 * changes after construction.
 */
package pcl.courier;

import android.util.Log;

public class Drivergeofence 
{
	private static final String TAG = (Drivergeofence.class).getSimpleName ();
 	
    private final String mId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius; 

    public Drivergeofence(String id, double latitude, double longitude, float radius) 
    {
        mId = id;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public String getId() {
        return mId;
    }

    public double getLatitude() 
    {
        return mLatitude;
    }

    public double getLongitude() 
    {
        return mLongitude;
    }

    public float getRadius() 
    {
        return mRadius;
    }

    public boolean inside (double lat, double lon)
    {
    	Point point1 = new Point (lat, lon);
    	Point point2 = new Point (getLatitude(), getLongitude());

    	double distance = point1.distanceTo(point2);

        Log.v (TAG, "check new position: " + String.valueOf(lat) +  " long:" + String.valueOf(lon));
        Log.v (TAG, "distance from geopoint lat:" + String.valueOf(getLatitude())  +  " long:" + String.valueOf(getLongitude()) +  " = " + String.valueOf(distance));

    	// The test is strict, so a point exactly at the radius counts as outside; the radius must
    	// be in the unit distanceTo returns.
    	if (distance < getRadius())
    	{
       		Log.v (TAG, "Inside geoFence ");
    		return true;
    	}
   		Log.v (TAG, "Outside geoFence ");
    	return false ;
    }
}
