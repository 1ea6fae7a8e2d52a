/*
 * Holds the courier's shared runtime state (session, host, battery level, last location, online
 * flag, status list and an optional geofence) behind one lock object. The constructor registers
 * the object for battery-change broadcasts, so onReceive keeps the level current. It also reloads
 * session and host from private shared preferences, which setSession and setHost write back to.
 * setLocation tests each new fix against the fence that setGeofence built from an earlier fix and
 * records whether the fix is inside. onDestroy must come last, since it unregisters the receiver
 * and drops the lock the accessors synchronize on.
 */
package pcl.courier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.BatteryManager;
import android.util.Log;

public class CourierData extends BroadcastReceiver
{
    private static final String TAG = (CourierHandler.class).getSimpleName() ;

 // -----------------------------------------------------------------------------------------

    private Drivergeofence m_fence = null;
    /**
     * Starts false, so inGeofence reads false until setGeofence runs or a fix has been tested
     * against a fence.
     */
    private boolean   m_inGeofence = false;

    private String    m_power   = new String ("");
    private String    m_session = new String ("");
    private String    m_imei    = new String ("");
    private String    m_host    = new String ("");

    private boolean   m_gpsDisabled  = false ;
    private boolean   m_loggedIn     = false ;
    private Location  m_location     = null ;

    private boolean   m_online       = false ;

    private Context   m_context      = null ;

    private StatusList fullStatusList = new StatusList ();  // list of status codes

    // ------------------------------------------------------------------------------

    private Object  m_lock = null;

    private SharedPreferences mPrefs = null;

    /**
     * Registers for battery changes, then loads the saved session and host; with a null context
     * neither happens and the strings stay empty.
     */
    public CourierData (Context context)
    {
        if (m_lock == null)
         m_lock = new Object ();

        m_context = context ;
        if (m_context != null) {
            m_context.registerReceiver(this,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            mPrefs = m_context.getSharedPreferences("CNMobilePrefs", Context.MODE_PRIVATE);
        }

        if (mPrefs != null) {
            m_session = getString("session", "");
            m_host = getString("host", "");
        }


    }

    /**
     * Returns null rather than def when no preferences exist; the constructor only calls it after
     * checking mPrefs.
     */
    private String getString(String item, String def) {
        if (mPrefs != null) {
            return mPrefs.getString(item, def);
        } else {
            return null;
        }
    }


    /**
     * apply() writes asynchronously and returns at once; with no preferences the value is kept
     * only in the field.
     */
    private void setString(String item, String value) {
        SharedPreferences preferences = mPrefs;
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(item, value);
            edit.apply();
        }
    }


    /**
     * True only if setSession has run and the session has at least two characters; a session "x"
     * gives false and clears the flag. A session reloaded by the constructor alone does not count,
     * because m_loggedIn starts false.
     */
    public boolean isLoggedIn() {
        if (m_session == null) {
            m_loggedIn = false;
        }
        else if (m_session.length() <= 1) {
            m_loggedIn = false;
        }
        return m_loggedIn;
    }

    /**
     * After m_lock is cleared the synchronized accessors cannot be used, so this must be the last
     * call on the object.
     */
    public void onDestroy () {

        Log.i(TAG, "Service destroying");

        if (m_context != null)
            m_context.unregisterReceiver(this);

        if (m_lock != null) {
            m_lock = null;
        }
    }

    /**
     * The sticky battery broadcast is also delivered on registration. The raw EXTRA_LEVEL is
     * stored, not scaled by EXTRA_SCALE, defaulting to "0" when absent, and it is written without
     * taking m_lock.
     */
    public void onReceive (Context context, Intent intent)
    {
        String action = intent.getAction ();

        if (Intent.ACTION_BATTERY_CHANGED.equals (action)) {
            m_power = String.valueOf ((intent.getIntExtra (BatteryManager.EXTRA_LEVEL, 0)));
        }
    }

    public String getSession () {

        synchronized (m_lock) {
            return m_session ;
        }
    }

    public String getHost () {

        synchronized (m_lock) {
            return m_host ;
        }
    }
    public String getImei () {

        synchronized (m_lock) {
            return m_imei ;
        }
    }

    public String getPower () {

        synchronized (m_lock) {
            return m_power ;
        }
    }

    /**
     * The fix is stored under the lock, then tested against the fence if one exists; a null
     * location leaves the fence state unchanged.
     */
    public void setLocation (Location location) {

        synchronized (m_lock) {
            m_location = location;
        }
        if (m_fence != null && m_location != null) {
            if (!m_fence.inside(m_location.getLatitude(), m_location.getLongitude()))
                setGeoFenceState(false);
            else
                setGeoFenceState(true);

        }
    }

    public Location getLocation () {

        synchronized (m_lock) {
            return m_location ;
        }
    }

    /**
     * Any session, even an empty one, sets m_loggedIn; isLoggedIn still rejects values shorter
     * than two characters.
     */
    public void setSession (String session) {

        synchronized (m_lock) {
            m_loggedIn = true ;
            m_session = session ;
            setString("session", session);
        }
    }

    public void setHost (String host) {

        synchronized (m_lock) {
            m_host = host ;
            setString("host", host);
        }
    }

    public void setPower (String power) {

        synchronized (m_lock) {
            m_power = power ;
        }
    }

    public boolean getGPSDisabled () {

        synchronized (m_lock) {
            return m_gpsDisabled ;
        }
    }


    public boolean getOnline () {

        synchronized (m_lock) {
            return m_online;
        }
    }

    public void setOnline (boolean state) {

        synchronized (m_lock) {
            m_online = state;
        }
    }


    /**
     * The old list is cleared only when the new one has entries, which also empties it for anyone
     * still holding it from getFullStatusList; in every case the new list replaces it.
     */
    public void setFullStatusList (StatusList list) {

        synchronized (m_lock) {

            if (fullStatusList.size () >= 0 && list.size () > 0) {
                fullStatusList.clear ();
                fullStatusList = null ;
            }
            fullStatusList = list ;
        }
    }

    public StatusList getFullStatusList () {

        synchronized (m_lock) {
            return fullStatusList ;
        }
    }

    public boolean inGeofence () {

        synchronized (m_lock) {
            return m_inGeofence ;
        }
    }

    private void setGeoFenceState (boolean state) {

        synchronized (m_lock) {
            m_inGeofence = state ;
        }
    }

    public boolean hasGeofence () {

        synchronized (m_lock) {
            if (m_fence != null)
                return true;
        }
        return false;
    }
    /**
     * Centres a fence on the last stored fix with a fixed radius and counts the courier as inside
     * at once; does nothing before the first fix.
     */
    public void setGeofence ()
    {
        if (m_location == null)
            return;

        synchronized (m_lock) {
            m_fence = new Drivergeofence ("fence", m_location.getLatitude(), m_location.getLongitude(), 2.1317553E09F);
            setGeoFenceState(true);
        }
    }

    /**
     * Clearing the fence also sets the inside state to false.
     */
    public void clearGeofence () {
        synchronized (m_lock) {
            m_fence = null ;
            setGeoFenceState(false);
        }
    }
 }
