/*
 * Receives SAX events from server responses and runs single-character commands against the courier
 * service, using the CourierData it owns for the session. The constructor, or startDocument if
 * none exists yet, builds that CourierData. Its battery receiver stays registered until onDestroy
 * is called.
 */
package pcl.courier;

import android.content.Context;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CourierHandler extends DefaultHandler
{
    private static final String TAG = (CourierHandler.class).getSimpleName() ;

    static int m_loopCount = 0 ;

    private CourierService m_courierService = null ;
    private CourierData    m_courierData    = null ;

    private boolean m_inGuid = false ;
    private boolean socketForcedClosed = false ;
    private boolean requestExit = false ;
    private boolean m_inSession = false ;

    private Context m_context = null ;

    private int m_pingCount = 0 ;
    private int m_repeatCount = 0 ;

    /**
     * Creating CourierData registers a broadcast receiver, so every handler needs a matching
     * onDestroy.
     */
    public CourierHandler (CourierService service, Context context) {

        m_courierService = service ;
        m_context        = context ;

        if (m_courierData == null) {
            m_courierData = new CourierData(context) ;
        }
    }

    /**
     * processCommand must not run after this, since it dereferences the service reference cleared
     * here.
     */
    public void onDestroy () {
        if (m_courierData != null) {
            m_courierData.onDestroy();
        }
        if (m_courierService != null) {
            m_courierService = null ;
        }
    }

    //--------------------------------------------------------------------------------
    // Process a string of single-character commands
    //--------------------------------------------------------------------------------

    public boolean processCommand (String command) {

        // A null or whitespace-only command counts as success without doing anything.
        boolean isempty = true ;
        if (command != null && ! command.trim().equals(""))
            isempty = false ;

        if (isempty)
            return true ;

        // Consumes the command from the front one character at a time, so "ab" handles 'a' then
        // 'b'. Characters matching neither command are skipped, and the method always returns
        // true.
        while (command != null && command.length() > 0) {

            Log.w(TAG, "Interest: COMMAND = [" + command + "]");

            char command_char = command.charAt(0);

            if (command_char == Config.CMD_PING) {
                Log.w(TAG, "Interest: Received CMD_PING");
                m_pingCount++ ;
            }

            else if (command_char == Config.CMD_GET_JOB_DATA) {
                Log.w(TAG, "Interest: Received CMD_GET_JOB_DATA");
                // Searches with the stored session and posts the job list to the service; a null
                // result posts nothing.
                SearchResult search = m_courierService.GetJobSearcher().search(m_courierData.getSession(), false) ;
                if (search != null)
                    m_courierService.postNewJobs(search.getJoblist());
            }
            command = command.substring(1) ;  // strip off the first character as it has been processed
        }
        return true;
    }
    // ----------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------

    public CourierData getCourierData() {
        return m_courierData ;
    }

    // SAX parser interface
    public void startDocument () throws SAXException {
        // Builds the data object only if none exists, so reparsing keeps the same session state.
        if (m_courierData == null)
            m_courierData = new CourierData(m_context) ;
    }

    public void startElement (String namespace, String localname, String qname, Attributes attributes)
            throws SAXException  {
        Log.w(TAG, "Interest: startElement " + localname);

        // Matching uses localname, which SAX fills only when the parser is namespace-aware.
        if (localname.equals("guid")) m_inGuid = true ;
        else if (localname.equals("session")) m_inSession = true ;

    }

    public void endElement (String namespace, String localname, String qname)  throws SAXException {

        if (localname.equals("guid")) m_inGuid = false ;
        else if (localname.equals("session")) m_inSession = false;
    }

    public boolean isRequestExit() {
        return requestExit ;
    }

    public void endDocument () throws SAXException  {}
}
