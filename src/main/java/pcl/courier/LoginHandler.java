/*
 * Logs a courier in to a remote server and returns the job list the server sends back. login
 * stores the session and host in the service's courier data and in the static Config.SERVER_NAME,
 * sends the credentials through the service's HTTP comms, and parses the reply with the service's
 * job searcher. logout and isLoggedIn use the same courier data. login and isLoggedIn need the
 * service reference, so they must be called before onDestroy clears it.
 */
package pcl.courier;

import android.util.Log;

import java.io.InputStream;

import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler 
{
    private static final String TAG = LoginHandler.class.getSimpleName();

    
	private CourierService m_courierService = null;
    
    
    
    public LoginHandler(CourierService service)
    {
		m_courierService = service;
    }
	
	public void onDestroy()
	{
        Log.i(TAG, "Service destroying");
        if (m_courierService != null)
        {
			m_courierService = null;
		}
	}
	
	
    /**
     * Returns null when running offline, when any of user name, password or server is empty, when
     * no response arrives, or when the reply parses to nothing; a null argument throws instead.
     */
    public JobList login(String userName, String password, String server, String macAddress, String session )
    {
    	if(Config.RUN_OFFLINE)
        {
            return null;
        }
        
        if (!(userName.length() > 0 && password.length() > 0 && server.length() > 0) )
        {
            return null;
        }
       
    	// Update session
        m_courierService.getCourierData().setSession(session);
        m_courierService.getCourierData().setHost(server);
        // Config.SERVER_NAME is static, so the last server tried here is what other readers of it
        // see.
        Config.SERVER_NAME = server; 
    	
    	InputStream response = m_courierService.GetHttpComms().SendLogin(userName, password, macAddress, session );
    	if (response != null) 
    	{
    		SearchResult searchResult = m_courierService.GetJobSearcher().parseXml(response);
    		if (searchResult != null) return searchResult.getJoblist();
    	}
			
		return null;
    }
    
    
    public void logout()
    {
    	if (m_courierService != null) 
    	{
        	// The stored session becomes empty rather than null.
        	m_courierService.getCourierData().setSession("");;
		}
    	
    }
	

    public boolean isLoggedIn()
    {
    	return m_courierService.getCourierData().isLoggedIn();
    }
    
}
