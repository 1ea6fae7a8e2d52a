/*
 * Carries one status update for one or more jobs: a status code, a message, proof-of-delivery
 * signature, name, date, time and photo, check-in, check-out and location flags, GPS text, and the
 * job or manifest ids it applies to. HttpComms.SendStatus reads these through getters, and reads
 * m_jobIds directly, to build its request. String fields start empty, so the length checks there
 * skip unset values. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them, so a new field must be added at the same position in both.
 */
package pcl.courier;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

// ----------------------------------------------------------------------------
public final class JobStatus implements Parcelable, Comparable<JobStatus> {
	private String m_rid = new String("");
	private String m_status = new String("");
	private String m_message = new String("");
	private Float m_id = new Float(0);
	private String m_pod = new String("");
    private String m_podName = new String("");
	private String m_podDate = new String("");
	private String m_podTime = new String("");

	private String m_postCode = new String("");
	private String m_wait = new String("");
	private String m_driver = new String("");
	private String m_pieces = new String("");
	private String m_time = new String("");
	private String m_description = new String();
	private String m_scanned = new String();
    private String m_new = new String();
	private String m_consignment = new String("");
	private Integer m_jobid = 0;

    /**
     * Holds ids as strings, either plain job ids or "manid"-prefixed manifest ids; being
     * protected, it is readable from the package.
     */
    protected ArrayList<String> m_jobIds = new ArrayList<>();
    private String m_username = new String("");
    private String m_base64Image = new String("");
    /**
     * Flags are kept as 0 or 1 so they can be parcelled with writeInt; the getters treat any
     * positive value as true.
     */
    private int m_chkIn = 0;
    private int m_chkOut = 0;
    private int m_location = 0;
	private String m_gps = new String("");

	public JobStatus() {
	}

	/**
	 * Reads in writeToParcel's exact order, in which m_rid comes after m_new rather than first as
	 * declared.
	 */
	private JobStatus(Parcel in) {
		m_status = in.readString();
		m_message = in.readString();
		m_id = in.readFloat();
		m_pod = in.readString();
        m_podName = in.readString();
		m_podDate = in.readString();
		m_podTime = in.readString();
		m_postCode = in.readString();
		m_wait = in.readString();
		m_pieces = in.readString();
		m_time = in.readString();
		m_description = in.readString();
        m_jobIds = in.readArrayList( String.class.getClassLoader() );
        m_new = in.readString();
        m_rid = in.readString();
		m_consignment = in.readString();
        m_base64Image = in.readString();
		m_scanned = in.readString();
		m_driver = in.readString();
        m_chkIn = in.readInt();
        m_chkOut = in.readInt();
        m_location = in.readInt();
        m_gps = in.readString();
        m_jobid = in.readInt();
	}

	public static final Parcelable.Creator<JobStatus> CREATOR = new Parcelable.Creator<JobStatus>() {
		public JobStatus createFromParcel(Parcel in) {
			return new JobStatus(in);
		}

		public JobStatus[] newArray(int size) {
			return new JobStatus[size];
		}
	};
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(m_status );
		out.writeString(m_message );
		// m_id is unboxed here, so it must not be null when the object is parcelled.
		out.writeFloat( m_id );
		out.writeString(m_pod );
        out.writeString(m_podName);
		out.writeString(m_podDate );
		out.writeString(m_podTime );
		out.writeString(m_postCode );
		out.writeString(m_wait );
		out.writeString(m_pieces );
		out.writeString(m_time);
		out.writeString(m_description);
        out.writeList( m_jobIds );
        out.writeString( m_new );
        out.writeString( m_rid );
		out.writeString(m_consignment);
		out.writeString(m_base64Image);
		out.writeString(m_scanned);
		out.writeString(m_driver);
        out.writeInt( m_chkIn );
        out.writeInt( m_chkOut );
        out.writeInt( m_location );
        out.writeString( m_gps );
        out.writeInt( m_jobid );
	}

    public boolean getCheckIn() { return m_chkIn > 0; }
    public boolean getCheckOut() { return m_chkOut > 0; }

    public void setCheckIn( boolean chkIn ) {
        if( chkIn == true ) {
            m_chkIn = 1;
        } else { m_chkIn = 0; }
    }
    public void setCheckOut( boolean chkOut ) {
        if( chkOut == true ) {
            m_chkOut = 1;
        } else { m_chkOut = 0; }
    }

    public boolean getLocation() { return m_location > 0; }
    public void setLocation( boolean locationState ) {
        if( locationState == true ) {
            m_location = 1;
        } else { m_location = 0; }
    }

    public String getGps() {
		return m_gps;
	}

	public void setGps(String m_gps) {
		this.m_gps = m_gps;
	}

	public int count() {
        return m_jobIds.size();
    }

    public void clearJobs() { m_jobIds.clear(); }

    /**
     * Stores the job id as decimal text, so 12 becomes "12".
     */
    public void addJob( Job p_job ) {
        m_jobIds.add( Integer.toString( p_job.getJobid() ) );
    }

    /**
     * Prefixes the manifest id, so "7" becomes "manid7" and both kinds of id can share one list.
     */
    public void addManisfest( String p_manifestID ) {
        m_jobIds.add( "manid" + p_manifestID );
    }

	public String getDriver() {
		return m_driver;
	}
	
	public String getDescription() {
		return m_description;
	}

	public String getMessage() {
		return m_message;
	}
	
	public String getRid() {
		return m_rid;
	}

	public float getId() {
		return m_id;
	}

	public String getStatus() {
		return m_status;
	}

	/**
	 * Parses the status text, so "3.5" gives 3.5; empty or non-numeric text gives 0.0 instead of
	 * throwing.
	 */
	public float getStatusFloat() {
		try
		{
			return Float.parseFloat(m_status);
		}
		catch (Exception e )
		{
			return 0.0f;
		}
	}


	public String getPod() {
		return m_pod;
	}
	
	public String getPodName() {
        return m_podName;
    }

	public String getPodDate() {
		return m_podDate;
	}

	public String getPodTime() {
		return m_podTime;
	}

	public String getPostCode() {
		return m_postCode;
	}

	public String getScanned() {
		return m_scanned;
	}

    public String getNew() {
        return m_new;
    }

    public String getWait() {
        return m_wait;
    }

	public String getTime() {
		return m_time;
	}
	
	public String getPieces() {
		return m_pieces;
	}

	public String getConsignment() {
		return m_consignment;
	}

	public Integer getJobid()
	{
		return m_jobid;
	}

	public void setDriver( String p_forDriver)
	{
		m_driver = p_forDriver;
	}

	public void setJobid(Integer m_jobid)
	{
		this.m_jobid = m_jobid;
	}
	
	public void setConsignment(String m_consignment) {
		this.m_consignment = m_consignment;
	}

	public void setDescription( String m_description) {
		this.m_description = m_description;
	}

	public void setMessage( String p_message) {
		this.m_message = p_message;
	}

	public void setTime( String p_time ) {
		this.m_time = p_time;
	}

	public void setId( float p_id) {
		this.m_id = p_id;
	}

    /**
     * Non-numeric text makes the Float constructor throw NumberFormatException.
     */
    public void setId( String p_id ) {
        this.m_id = null;
        this.m_id = new Float( p_id );
    }

    public void setId( Float id )
    {
        this.m_id = id;
    }

	public void setStatus(String p_status) {
		this.m_status = p_status;
	}

	/**
	 * Stores the float as text, so 3f becomes "3.0", which getStatusFloat parses back.
	 */
	public void setStatus( float p_status) {
		this.m_status = String.valueOf(p_status);
	}

	public void setPod( String p_pod) {
		this.m_pod = p_pod;
	}

    public void setNew( String isNew ) {
        this.m_new = isNew;
    }

	public void setPodDate( String p_podDate ) {
		this.m_podDate = p_podDate;
	}
	
	public void setPodTime( String p_podTime) {
		this.m_podTime = p_podTime;
	}

    public void setPodName( String podName) {
        this.m_podName = podName;
    }

	public void setRid( String p_rid ) {
		this.m_rid = p_rid;
	}

	public void setPostCode( String m_postCode) {
		this.m_postCode = m_postCode;
	}

	public void setScanned( String p_scanned) {
		this.m_scanned = p_scanned;
	}

	public void setWait( String p_wait) {
		this.m_wait = p_wait;
	}

	public void setPieces( String p_pieces) {
		this.m_pieces = p_pieces;
	}

    // newest time first
    @Override
    public int compareTo( JobStatus other)
    {
        // Compares the time strings lexically and negates the result, so the order is newest-first
        // only when the times share a fixed-width format; for example "14:05" sorts before
        // "09:30".
        return getTime().compareTo( other.getTime() ) * -1;
    }

	public static void setText(final String s) {
	}

	/**
	 * A null image is ignored and the current one is kept.
	 */
	public void setPhoto(String base64Image) {
		if (base64Image != null) {
			m_base64Image = base64Image;
		}
	}

	/**
	 * Never returns null: an unset or null image gives an empty string, which SendStatus relies on
	 * when it checks the length.
	 */
	public String getPhoto() {
		if (m_base64Image != null) {
			return m_base64Image;
		}
		return new String("");
	}
}//class
