/*
 * Builds form parameter sets for the courier server's login, job list, status update, bag scan and
 * ping calls, sends them over HTTPS and returns the response body stream or null. Each public
 * method fills a ContentValues from its arguments or from the service's CourierData, then posts it
 * through postParams or postParamsToURL, or, for the ping, sends a GET through getParamsURI and
 * getURL. Both transport methods set the shared CourierData online flag to false on any failure,
 * and postParamsToURL sets it to true on an HTTP 200. A 400–403 reply on an auth-critical call
 * forces a logout. Every request blocks the calling thread, because threadPolicy relaxes
 * StrictMode for that thread first.
 */
package pcl.courier;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.StrictMode;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

// ----------------------------------------------------------------------------
public class HttpComms
{
	/**
	 * Owning service that supplies CourierData (host, session, location, IMEI), the system
	 * LocationManager and forceLogout; every request below depends on it.
	 */
	private CourierService  m_courierService = null;
	
    public HttpComms( CourierService p_courierService ) {
    	m_courierService = p_courierService;
    }

    /**
     * Posts the session, the configured host and, when a location fix exists, latitude and
     * longitude to a URL whose subdomain is navexId and whose last path segment is the bag number.
     */
    public InputStream PostNavexScan( String navexId, String navexBagNo, CourierData data ) {
    	try {
    		ContentValues values = new ContentValues();
            values.put( "s", data.getSession() );
    		values.put( "host", data.getHost() );
            Location loc = data.getLocation();
            if( loc != null )
            {
	            values.put( "lat", Double.toString( loc.getLatitude() ) );
	            values.put( "long", Double.toString( loc.getLongitude() ));
            }

    		URL created = new URL( String.format("https://%s.dispatch.example/driver/scan/%s", navexId, navexBagNo) );
    		return postParamsToURL( created, true, values, true );
    	} catch( MalformedURLException e ) {
    		// A navexId or bag number that makes the URL malformed marks the app offline and
    		// returns null before any request is made.
    		m_courierService.getCourierData().setOnline( false );
    		return null;
    	}
    }

    public void onDestroy() {

    }
    
    // ------------------------------------------------------------------------
    public InputStream GetJobList( String sessionGuid, boolean includeManfests ) {
        // p=1 is sent only when manifests are wanted; the call is auth-critical, so a 400–403
        // reply forces a logout.
        ContentValues values = new ContentValues();
        values.put( "s", sessionGuid );
        if( includeManfests ) {
        	values.put( "p", "1");
        }

        return postParams( values, true );
    }
    
    // ------------------------------------------------------------------------
    public InputStream SendStatus( JobStatus status, String rid, String sessionGuid  ) {
        
    	ContentValues values = new ContentValues();
        values.put( "s", sessionGuid );
        // Ids, which may include "manid"-prefixed manifest ids, are joined with commas here and
        // split again in postParamsToURL into one pair each; for example [12, manid7] becomes
        // jobid=12&jobid=manid7&.
        final String jobids = TextUtils.join(",", status.m_jobIds);
        values.put( "jobid", jobids );
        values.put( "rid", rid);

        // Flags are sent, as "1", only when set, and empty string fields are left out entirely.
        if( status.getCheckIn() ) {
        	values.put("chkIn", "1");
        }

        if( status.getCheckOut() ) {
        	values.put("chkOut", "1");
        }

        if( status.getLocation() ) {
        	values.put("location", "1");
        }

        if( status.getGps().length() > 0 ) {
        	values.put("gps", status.getGps() );
        }

        if( status.getStatus().length() > 0 ) {
        	values.put("statusid", status.getStatus());
        }

        if( status.getMessage().length() > 0 ) {
        	values.put("message", status.getMessage());
        }
        
        if( status.getPostCode().length() > 0 ) {
        	values.put("postcode", status.getPostCode());
        }

        if( status.getConsignment().length() > 0 ) {
            values.put("consign_note", status.getConsignment());
        }

        // The outer test only groups the proof-of-delivery fields; each one is still put on its
        // own when it is non-empty.
        if( status.getPod().length() > 0 || status.getPhoto().length() > 0 || status.getPodTime().length() > 0 || status.getPodDate().length() > 0 || status.getPodName().length() > 0) {
            if( status.getPod().length() > 0 ) {
                values.put("sign", status.getPod() );
            }
            if( status.getPhoto().length() > 0 ) {
                values.put("photo", status.getPhoto() );
            }
            if( status.getPodDate().length() > 0 ) {
                values.put("date", status.getPodDate() );
            }
            if( status.getPodTime().length() > 0 ) {
                values.put("time", status.getPodTime() );
            }
            if( status.getPodName().length() > 0 ) {
                // The signer name goes under the "message" key, so when present it replaces the
                // status message put above.
                values.put("message", status.getPodName() );
            }
        }
        
        if( status.getScanned().length() > 0 ) {
        	values.put("scanned", status.getScanned() );
        }

        // This runs after the POD fields, so a non-empty status time replaces any POD time already
        // stored under "time".
        if( status.getTime().length() > 0 ) {
        	values.put( "time", status.getTime() );
        }

        // p=1 is sent with every status update.
        values.put( "p", "1" );

        if( status.getWait().length() > 0 ) {
            values.put("reqwaiting", status.getWait() );
        }

        return postParams( values, true );
    }
    

    /**
     * With an empty current session, the credentials, device ids and a fixed app version are sent;
     * otherwise only the existing session id is sent. The call is not auth-critical, so a 400–403
     * reply does not call forceLogout.
     */
    public InputStream SendLogin( String username, String password, String macAddress, String currentSessionGuid   ) {
        ContentValues values = new ContentValues();
        CourierData data = m_courierService.getCourierData();

        values.put( "login", "1" );
        if (currentSessionGuid.equals( "") ) {
           values.put("password", password);
           values.put( "mac_addr", macAddress );
           values.put( "imei_number", data.getImei() );
           values.put( "Version", "5.00.64" );
           values.put( "code", username );
        } else {
            values.put( "s", currentSessionGuid);
        }
        
        // Reports "true" or "false" for whether the GPS provider is enabled at the time of login.
        LocationManager manager = (LocationManager) m_courierService.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        values.put( "gps", Boolean.toString( enabled ));

        return postParams( values, false );
    }

    /**
     * Joins Config.HTTPS_HEADER with the host currently held in CourierData, so changing that host
     * redirects every later request.
     */
    private String buildURL(String path)
    {
        CourierData data = m_courierService.getCourierData();
        return Config.HTTPS_HEADER + data.getHost() + path;
    }

    /**
     * Returns null when the joined string is not valid URI syntax.
     */
    private URI buildURI(String path)
    {
        try
        {
            return new URI(buildURL(path));
        }
        catch (URISyntaxException e)
        {
        }
        return null;
    }

    /**
     * Null data returns null with no request. Session, power and any location are sent as a GET
     * query. Because rememberResult is false the result is always null, and the call matters only
     * for its effect on the online flag and a possible forced logout.
     */
    public InputStream SendPing( final CourierData data ) {
        ContentValues values = new ContentValues();

        if( data == null )
        	return null;

        Location loc = data.getLocation();
        if( loc != null )
        {
            values.put( "lat", Double.toString(loc.getLatitude()) );
            values.put( "long", Double.toString(loc.getLongitude()) );
        }

        values.put("session", data.getSession() );
        values.put("pw", data.getPower() );

        return getParamsURI(buildURI("/h/d/p"), false, values, true);
    }

    // ------------------------------------------------------------------------
    private InputStream postParams(  final ContentValues values, Boolean authCritical ) {
        // Posts to the configured host's Config.SERVER_URL_START path and asks for the response
        // body; returns null if that URL is malformed.
        try {
            CourierData data = m_courierService.getCourierData();
            URL created = new URL( buildURL(Config.SERVER_URL_START) );
            return postParamsToURL( created, true, values, authCritical );
        } catch( MalformedURLException e ) {
            return null;
        }
    }


    // ------------------------------------------------------------------------
    private InputStream getParamsURI(final URI uri, boolean rememberResult, final ContentValues values, Boolean authCritical) {
        // Appends key=value& for each entry, inserting values as given without URL encoding. For
        // example, session=abc and pw=80 give ?session=abc&pw=80&, in key-set order.
        try {
            String query = new String();

            for( String key : values.keySet() )
            {
                query += String.format( "%s=%s&", key, values.get(key) );
            }

            URL created = new URL( uri.toString() + "?" + query );
            return getURL( created, rememberResult, authCritical );
        } catch( MalformedURLException e ) {
            return null;
        }
    }
    
    /**
     * Permits all operations in the calling thread's StrictMode policy, so the blocking network
     * I/O that follows is not flagged even on the main thread.
     */
    private void threadPolicy()
    {
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(tp);
    }

    /**
     * Opens a GET connection with 5 s connect and read timeouts. Any I/O or TLS failure, including
     * the forced-logout path, sets CourierData offline and returns null; unlike postParamsToURL,
     * this method never sets the app online.
     */
    private InputStream getURL( final URL url, boolean rememberResult, Boolean authCritical ) {
        try
        {
            threadPolicy();
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setDoInput( true );
            conn.setConnectTimeout(  5000 );
            conn.setReadTimeout(  5000 );

            try {
                int response = conn.getResponseCode();

                // On auth-critical calls a status from 400 to 403 logs the user out, and the
                // thrown IOException then leads to the offline handling below.
                if (authCritical && response >= HttpsURLConnection.HTTP_BAD_REQUEST && response <= HttpsURLConnection.HTTP_FORBIDDEN)
                {
                    m_courierService.forceLogout(false);
                    throw new IOException();
                }

                // The response code has already been read, so the request has been made; only the
                // body is skipped.
                if (!rememberResult)
                    return null;

                return new BufferedInputStream(conn.getInputStream() );
            } finally {
                conn.disconnect();
            }
        } catch( UnsupportedEncodingException e ) {
            m_courierService.getCourierData().setOnline( false );
            return null;
        } catch (SSLHandshakeException e) {
            m_courierService.getCourierData().setOnline( false );
            return null;
        } catch (IOException e ) {
            m_courierService.getCourierData().setOnline( false );
            return null;
        }
    }

    /**
     * Writes the values as a form body and then reads the status. Only an HTTP 200 returns the
     * body, unwrapped from gzip when needed, and sets the app online; every other outcome after a
     * connection is attempted returns null and sets it offline.
     */
    private InputStream postParamsToURL( final URL url, boolean rememberReturn, final ContentValues values, Boolean authCritical )
    {
        try
        {
            // An empty parameter set returns null before any connection is opened and leaves the
            // online flag unchanged.
            if( values.size() == 0 )
            {
                return null;
            }
            threadPolicy();
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setRequestMethod( "POST" );
            // Asks for gzip; the Content-Encoding check below decides whether the stream is
            // unwrapped.
            conn.setRequestProperty( "Accept-Encoding", "gzip" );

            conn.setDoOutput( true );
            conn.setDoInput( true );

            try( DataOutputStream os = new DataOutputStream( conn.getOutputStream()) ) {
                for (String k : values.keySet()) {

                    Object valueObj = values.get(k);
                    // Null values are skipped, so no pair with a null value is written.
                    if ( valueObj== null )
                        continue;

                    // job ids are sent as repeated, unencoded parameters
                    if (k.equals("jobid")) {
                        for (String jobid : valueObj.toString().split(",")) {
                            os.writeBytes(String.format("jobid=%s&", jobid));
                        }
                    } else {
                        // Keys are written raw and values UTF-8 URL-encoded, each pair followed by
                        // '&', so the body ends with a trailing '&'.
                        os.writeBytes(String.format("%s=%s&", k, URLEncoder.encode(valueObj.toString(), "utf-8")));
                    }
                }
            }
            // In this mode the method returns null before reading the status, so the online flag
            // is not updated.
            if( !rememberReturn )
                return null;

            int response = conn.getResponseCode();

            if (authCritical && response >= HttpsURLConnection.HTTP_BAD_REQUEST && response <= HttpsURLConnection.HTTP_FORBIDDEN) {
                m_courierService.forceLogout(false);
                throw new IOException();
            }

            InputStream in = new BufferedInputStream(conn.getInputStream() );
            // Any non-null Content-Encoding header is treated as gzip.
            if( conn.getHeaderField( "Content-Encoding" ) != null )
            {
                in = new GZIPInputStream(in);
            }

            // A 2xx other than 200, such as 204, still ends offline with null. 4xx and 5xx
            // statuses do not reach this point, because getInputStream throws IOException for
            // them.
            if( conn.getResponseCode() == HttpsURLConnection.HTTP_OK ) {
                m_courierService.getCourierData().setOnline( true );
            }
            else
            {
                m_courierService.getCourierData().setOnline( false );
                in = null;
            }

            return in;

        } catch (UnsupportedEncodingException e) {
            m_courierService.getCourierData().setOnline( false );
        } catch (SSLHandshakeException e) {
            m_courierService.getCourierData().setOnline( false );
        } catch (IOException e) {
            m_courierService.getCourierData().setOnline( false );
        }

        return null;
    }
}
