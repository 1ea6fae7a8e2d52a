package pcl.courier;

import android.location.Location;

/**
 * A latitude/longitude position in degrees.
 */
public class Point {
	private final double m_latitude;
	private final double m_longitude;

	public Point(double lat, double lon) {
		m_latitude = lat;
		m_longitude = lon;
	}

	/**
	 * Distance in metres, as Location.distanceBetween computes it.
	 */
	public double distanceTo(Point other) {
		float[] results = new float[1];
		Location.distanceBetween(m_latitude, m_longitude, other.m_latitude, other.m_longitude, results);
		return results[0];
	}
}
