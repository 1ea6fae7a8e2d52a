/*
 * Holds app-wide constants as static fields. These include activity request and result codes,
 * server and timer settings, single-character protocol commands, job status values and map keys.
 * An instance holds one set of connection settings (user, server, password, token, session and
 * three Boolean flags) and moves between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order. The Booleans are carried as strings and parsed back
 * with a default value.
 */
package pcl.courier;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {
	
	/**
	 * Request codes for startActivityForResult. Bayscan uses VIEW_PCSCOUNT for the piece-count
	 * screen and matches on it in onActivityResult.
	 */
	public final static int VIEW_WAIT_SIGNATURE = 14;
	
	public final static int VIEW_DETAILED = 0;
	public final static int VIEW_LOGIN = 2;
	public final static int VIEW_POD_DETAILS = 3;
	public final static int VIEW_POD_SIGNATURE = 4;
	
	public final static int VIEW_MESSAGES = 5;
	public final static int VIEW_WAIT = 6;
	public final static int VIEW_ADDRESS = 7;
	public final static int VIEW_EDIT = 10;
	public final static int VIEW_ACTIVITY = 10;
	public final static int VIEW_STATUS = 11;
	public final static int VIEW_POD_PHOTO = 12;
	public final static int VIEW_PCSCOUNT = 13;
	public final static int VIEW_NUMBERCOUNT = 15;
	public final static int VIEW_ADDRESS_DOCUMENT_IMAGE = 16;

	public final static int VIEW_DOWNLOAD = 9;
	public final static int VIEW_BARCODE = 8;
	
	/**
	 * Result codes set by this app's activities. RESULT_OK here is 1, not Activity.RESULT_OK (-1),
	 * so compare with it only where the called activity sets these values. Bayscan tests
	 * RESULT_MISSING.
	 */
	public final static int RESULT_NOPHOTO = 0;
	public final static int RESULT_OK = 1;
	public final static int RESULT_FAIL = 2;
	public final static int RESULT_YES = 3;
	
	public final static int RESULT_NO = 4;
	
	public final static int RESULT_JOB_FINISHED = 5;
	public final static int RESULT_NEEDPHOTO = 6;
	
	public final static int RESULT_MISSING = 7;
	
	public final static int RESULT_ARRIVED = 8;
	public final static int RESULT_NEEDSIGN = 9;
	public final static int RESULT_NEEDNAME = 10;
	public final static int RESULT_ADDRESS_COMPLETE = 11;
	public final static int RESULT_ONROUTE = 12;
	
	public final static int RESULT_HASPHOTO = 13;
	


	/**
	 * These statics are not final, so they can be changed at run time. Instance fields copy their
	 * values when a Config is constructed, so later changes do not reach existing instances.
	 */
	static public String HTTPS_HEADER = new String("https://");

	static public String RDN_SERVER = new String("mobile.parcelhub.example");
	static public String SERVER_NAME = new String("mobile.parcelhub.example");
	static public String REGISTER_SERVER_NAME = new String("android.parcelhub.example/");
	static public String SERVER_URL_START = new String("/x2/v4");
	static public String USER = new String("");
	static public String PASSWORD = new String("");
	static public String TOKEN = new String("");
	static public Boolean USE_RDN = true;
	
	public static final String PHOTOARCHIVE = "/CourierNav";
		
	static public String STATUS_FILE = new String("StatusUpdates.bin");
	
	static public String CONFIG_FILE = new String("Config.bin");
	
	static public String OK = new String("OK");
	
	static public int MAX_JOB_COUNT = 100;
	
	/**
	 * 60 * 1000 = 60000 ms. HTTP_TIMEOUT and LONG_TIMER_TIMEOUT are therefore 120000 ms,
	 * SOCKET_CONNECT_TIMEOUT is 8000 ms and SHORT_TIMER_TIMEOUT is 20000 ms.
	 */
	static public int ONE_MINUTE = (60 * 1000);

	static public int HTTP_TIMEOUT = (ONE_MINUTE * 2);

	static public int SOCKET_CONNECT_TIMEOUT = (1000 * 8);

	static public int SHORT_TIMER_TIMEOUT = (1000 * 20);
	
	static public int LONG_TIMER_TIMEOUT = (ONE_MINUTE * 2);
	
	public static final String POWER_MESSAGE = "P";

	public static final String REPEAT_MESSAGE = "R";
	
	static public int SERVER_PORT = 23001;
	
	static public int DEF_BUFFER_SIZE = 1024;

	static public int MAX_JOBS = 20;

	static public int JOB_SIZE = 1024;
	
	static public int POD_WIDTH = 300;
	
	static public int POD_HEIGHT = 300;
	
	/**
	 * 300 * 50 = 15000.
	 */
	static public int POD_BUFFER = POD_WIDTH * 50;
	
	static public int DELAY_SOCKET_RECONNECT2 = 60;
	
	/**
	 * Single-character command codes, listed here alongside SERVER_PORT and the buffer sizes.
	 */
	static public char CMD_FULL_MESSAGE = '3';
	
	static public char CMD_GET_JOB_DATA = '2';
	
	static public char CMD_SEND_STD_MESSAGE = '1';
	
	static public char CMD_RECONNECT = 'E';
	
	static public char CMD_CLOSE = 'S';
	
	static public char CMD_ALREADYIN = 'A';
	
	static public char CMD_PING = '0';
	
	static public char STATUS_FULL = 'F';
	
	static public char STATUS_STD = 'S';
	
	static public char STATUS_DELTAS = 'D';
	
	static public char CMD_CHAT = 'C';
	
	static public boolean RUN_OFFLINE = false;
	
	static public int NEW_JOB_ID = 1;
	
	static public int LOW_SYSTEM_MEMORY_ID = 2;
	
	static public int LOW_APP_MEMORY_ID = 3;
	
	static public int LOGGING = 4;
	
	static public int CLOSED = 5;
	
	static public int CONNECTED = 5;
	
	static public int LOCATION_SERVICES = 6;
	
	// attached to the status when checking in
	static public int CHECKINMODE = 1;
	
	// attached to the status when checking out
	static public int CHECKOUTMODE = 2;

	/* jobs list entries status values */
	public static final float STATUS_NEW = 4.0f;
	/**
	 * Job status values as floats; the scan screens pass their status values to JobStatus as
	 * strings.
	 */
	public static final float STATUS_OUT_FOR_DELIVERY = 17.6f;
	public static final float STATUS_POD = 19.0f;
	public static final float STATUS_LAST_POD = 20.00f;
	
	// collection and delivery points on route 
	public static final float STATUS_ON_ROUTE_COL = 10.0f;
	public static final float STATUS_ON_ROUTE_DEL = 14.0f;

	public static final float STATUS_REJECTED = 1.01f;

	public static final float STATUS_ACK_JOB_RECEIVED = 0.33f;

	public static final float STATUS_BARCODE = 0.36f;

	public static final float STATUS_VERIFIED = 17.00f;

	public final static float STATUS_ACKNOWLEDGED_PIECES = 0.44f;

	public final static float STATUS_CONFIRM_PCS = 0.43f;

	public final static float STATUS_ACKNOWLEDGED = 6.01f;

	public final static float STATUS_DRIVER_VIEWED = 0.28f;

	public final static float STATUS_DOCUMENT_IMAGE = 0.48f;

	public static final float STATUS_ARRIVEDC = 10.01f;
	public static final float STATUS_ARRIVEDD = 18.99f;

	public static final float STATUS_COLLECTED = 11.00f;
    public static final float STATUS_PARCEL_GOODCONDITION = 0.45f;
    public static final float STATUS_DRIVER_APPLIED_WAITING = 0.47f;
	
	/**
	 * Keys for job fields; ITEM_JOBID and ITEM_JOB_ID are two different keys.
	 */
	static public final String ITEM_JOBID = "JOBID";

	static public final String ITEM_JOB_ID = "JOB_ID";
	
	static public final String ITEM_ACCOUNT = "ACCOUNT";

	static public final String ITEM_PIECES = "PIECES";

	static public final String ITEM_COMPANY = "COMPANY";
	
	static public final String ITEM_PIECES_TEXT = "PIECES_TXT";

	static public final String ITEM_POSTCODE = "POSTCODE";

	static public final String ITEM_ADDRESS = "ADDRESS";
	
	static public final String ITEM_ADDRESS1 = "ADDRESS1";

	static public final String ITEM_ADDRESS2 = "ADDRESS2";

	static public final String ITEM_CONSIGNMENT = "CONSIGNMENT";

	static public final String ITEM_DESCRIPTION = "DESCRIPTION";

	static public final String ITEM_PICKUPTIME = "PICKUPTIME";

	static public final String ITEM_DELIVERYTIME = "DELIVERYTIME";

	static public final String ITEM_STATUS = "STATUS";

	static public final String ITEM_OUT = "OUT_FOR_DELIVERY";
	
	static public final String ITEM_DELIVERY_TXT = "DELIVERY_TXT";
	
	/**
	 * A SimpleDateFormat pattern with seconds. DATE_TIME_FORMAT below uses percent-style fields
	 * instead, so it cannot be passed to SimpleDateFormat.
	 */
	public static final String DATE_TIME_FORMAT2 = "yyyy-MM-dd HH:mm:ss";
	
	public static final String DATE_TIME_FORMAT = "%H:%M:%S";

	/**
	 * Kept non-null: it starts empty and is reset to empty when a parcel gives null.
	 */
	public String m_session = new String("");

	/**
	 * Each field copies its static default when the object is created.
	 */
	public String m_token = new String(TOKEN);

	public String m_user = new String(USER);
	
	public String m_server = new String(SERVER_NAME);
	
	public String m_password = new String(PASSWORD);
	
	public Boolean m_useRdn = true;
	
	public Boolean m_permissionGPS = false;
	
	public Boolean m_agreed = false;
	
	
	/**
	 * The field initialisers already copy the statics. When RUN_OFFLINE is true this also copies
	 * USE_RDN and clears m_agreed.
	 */
	public Config() {
		if(RUN_OFFLINE){
			m_user = USER;
			m_server = SERVER_NAME;
			m_password = PASSWORD;
			m_token = TOKEN;
			m_useRdn = USE_RDN;
			m_agreed = false;
		}

	}
	
	/**
	 * Reads in the order writeToParcel writes: user, server, password, token, useRdn,
	 * permissionGPS, session, agreed. Changing the order in only one place would shift every later
	 * field.
	 */
	private Config(Parcel in) {
		
		m_user = in.readString();
		m_server = in.readString();
		m_password = in.readString();
		m_token = in.readString();
		
		m_useRdn = stringToBool(in.readString(),true);
		m_permissionGPS = stringToBool(in.readString(),false);
		m_session = in.readString();
		
		m_agreed = stringToBool(in.readString(),false);
		
		if(m_session == null){
			m_session = new String("");
		}
	}
	
	/**
	 * A null or empty string gives the default, so useRdn falls back to true and the other two
	 * flags to false. Boolean.parseBoolean is true only for "true" in any case, so "yes" gives
	 * false.
	 */
	private Boolean stringToBool(String val, Boolean def){
		
		if(val == null){
			return def;
		}
		
		if(val.isEmpty()){
			return def;
		}
		
		return Boolean.parseBoolean(val);
	}
    
    /**
     * The static CREATOR rebuilds a Config from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }
     
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
     
    @Override
    public int describeContents() {
        // Zero flags: the parcel holds only strings and no file descriptors.
        return 0; 
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	
    	dest.writeString(m_user);
    	dest.writeString(m_server);
    	dest.writeString(m_password);
    	dest.writeString(m_token);
    	
    	// The Boolean fields must be non-null here, since toString is called on each. It writes
    	// "true" or "false", which stringToBool reads back.
    	dest.writeString(m_useRdn.toString());
    	dest.writeString(m_permissionGPS.toString());
    	dest.writeString(m_session);
	
    	dest.writeString(m_agreed.toString());
	
    }
	
	public String getSession() {
		return m_session;
	}

	public void setSession(String session) {
		this.m_session = session;
	}
	
	public String getUser() {
		return m_user;
	}

	public void setUser(String m_user) {
		this.m_user = m_user;
	}

	public String getServer() {
		// m_useRdn starts true, so a fixed relay host is returned unless setUseRdn(false) was
		// called. Only then does the value from setServer take effect.
		if(m_useRdn == true){
			return "relay.fleetlink.example";
		}
		
		return m_server;
	}
	
	public String getToken() {
		return m_token;
	}
	
	public void setServer(String server) {
		this.m_server = server;
	}
	
	
	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		this.m_password = password;
	}	
	
	public Boolean getUseRdn() {
		return m_useRdn;
	}

	public void setUseRdn(Boolean m_useRdn) {
		this.m_useRdn = m_useRdn;
	}	
	
	public Boolean getPermissionGPS() {
		return m_permissionGPS;
	}

	public void setPermissionGPS(Boolean permissionGPS) {
		this.m_permissionGPS = permissionGPS;
	}	
	
	
    public Boolean getAgreed() {
        return m_agreed;
    }
    
    public void setAgreed(Boolean agreed) {
        this.m_agreed = agreed;
    }   
    
	public void setToken(String m_token) {
		this.m_token = m_token;
	}

	
}
