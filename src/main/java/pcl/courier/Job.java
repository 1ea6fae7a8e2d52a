/*
 * Holds one courier job: its status, times, account and proof-of-delivery text, its addresses, and
 * three StatusLists, with most accessors locking on the instance. It is Parcelable, so the Parcel
 * constructor and writeToParcel must read and write the same fields in the same order.
 * calculateSortScore and getSortScore rate how closely the job's first delivery address matches
 * another address, cache the last result and mark strong matches as selected. updateDoneAddresses
 * marks addresses complete from the status list. currentAddress then picks the first open stop,
 * which render uses with getTimeLate to fill one row view.
 */
package pcl.courier;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Not every field is locked: the photo, title and colour accessors and getOrder touch their fields
 * without synchronizing.
 */
public final class Job implements Parcelable {

	private int m_order;
	private int m_jobid;
	private boolean m_forceArrived;
	private boolean m_warehouse;
	/**
	 * Set only through setNewStatus; it is not parcelled, so a copy rebuilt from a Parcel starts
	 * at 0.
	 */
	private float m_newStatus;
	/**
	 * Held as given and never parcelled, so a copy rebuilt from a Parcel has no photo.
	 */
	private String m_base64Photo;
	private String m_title;

	/**
	 * Numeric text. getCurStatusValue parses it with new Float, so text that is not a number
	 * throws NumberFormatException there and in every method that calls it. setCurStatus(float)
	 * stores String.valueOf, so 5 becomes "5.0".
	 */
	private String m_curStatus;
	private String m_consignment;
	private String m_pickupTime;
	private String m_deliveryTime;
	private String m_account;
	private String m_accountId;
	private String m_accountRef;
	private String m_current_pieces;
	private String m_pod;
	private String m_podName;
	private String m_podDate;
	private String m_podTime;
	private String m_message;
	/**
	 * Boxed, but writeToParcel unboxes it with writeFloat, so it must not be null when the job is
	 * written; both constructors give it a value.
	 */
	private Float  m_messageId;
	private String m_wait;
	private String m_service;
	private String m_notes;
	/**
	 * Kept as integer text by setPcs. Until setPcs runs it is the empty string from the default
	 * constructor, and getPieces throws NumberFormatException on it.
	 */
	private String m_pcs;
	private String m_counted;
	private String m_weight;
	private String m_bookedBy;

// foreground/background colours
	private String m_foreground;
	private String m_background;


	/**
	 * Order matters: calculateSortScore uses the first delivery address and currentAddress the
	 * first open stop. setAddresses refills this same list, so a list taken from getAddresses sees
	 * later changes.
	 */
	private List <Address> m_addresses;
	/**
	 * The three lists are created once and refilled in place by their setters, and writeToParcel
	 * calls getList on each, so none may be null.
	 */
	private StatusList m_statusList;
	private StatusList m_msgList;
	private StatusList m_itemList;
	/**
	 * getSortScore sets this to 1 for a score of 20 or more; any value above 1 makes
	 * calculateSortScore return 30 for every target.
	 */
	private int m_selected;
	private String m_debug;

	/**
	 * The first block nulls every field, and the second then gives each one a value. Strings
	 * become "", the status becomes "0" and the lists are made empty, so getters return non-null
	 * values and getCurStatusValue gives 0.
	 */
	public Job() {
		m_newStatus = 0;
		m_base64Photo = null;

		m_curStatus = null;
		m_jobid = 0;
		m_account = null;
		m_accountRef = null;
		m_accountId = null;
		m_current_pieces = null;
		m_deliveryTime = null;
		m_pickupTime = null;
		m_consignment = null;
		m_pod = null;
		m_podName = null;
		m_podDate = null;
		m_podTime = null;
		m_message = null;
		m_messageId = null;
		m_wait = null;
		m_service = null;
		m_notes = null;
		m_pcs = null;
		m_counted = null;
		m_weight = null;
		m_bookedBy = null;
		m_statusList = null;
		m_msgList = null;
		m_itemList = null;
		m_warehouse = false;
		m_forceArrived = false;
		m_order = 0;
		m_foreground = null;
		m_background = null;
		m_title = null;

		m_addresses = null;
		m_selected = 0;
		lastSortAddress = new Address();
		lastSortScore = 0;
		m_debug = null;
		
		m_curStatus    = new String ("0");
		m_jobid        = 0;
		m_account      = new String ("");
		m_accountRef   = new String ("");
		m_accountId    = new String ("");
		m_current_pieces = new String ("");
		m_deliveryTime = new String ("");
		m_pickupTime   = new String ("");
		m_consignment  = new String ("");
		m_addresses    = new ArrayList <Address> ();
		m_pod          = new String ("");
		m_podName      = new String ("");
		m_podDate      = new String ("");
		m_podTime      = new String ("");
		m_message      = new String ("");
		m_messageId    = new Float(0);
		m_wait         = new String (""); 
		m_service      = new String ("");
		m_notes        = new String ("");
		m_pcs          = new String ("");
		m_counted      = new String ("");
		m_weight       = new String ("");
		m_bookedBy     = new String ("");
		m_statusList   = new StatusList();
		m_msgList   = new StatusList();
		m_itemList   = new StatusList();
		m_debug        = new String ("");
		m_warehouse	   = false;
		m_forceArrived = false;
		m_order        = 0;
		m_foreground	= new String();
		m_background	= new String();
		m_title         = new String();
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them. Any exception is caught and
	 * printed, so fields after the failing read keep the values set above: null, false or 0.
	 * Fields not set above stay at their Java defaults.
	 */
	private Job (Parcel in) {
		
		m_jobid = 0;
		m_addresses = null;
		m_pod = null;
		m_podName = null;
		m_podDate = null;
		m_podTime = null;
		m_message = null;
		m_messageId = null;
		m_wait = null;
		m_service = null;
		m_notes = null;
		m_counted = null;
		m_pcs = null;
		m_weight = null;
		m_bookedBy = null;
		m_statusList = null;
		m_msgList = null;
		m_itemList = null;
		m_warehouse = false;
		m_forceArrived = false;
		m_order = 0;

		m_addresses = null;
		m_selected = 0;
		lastSortAddress = new Address();
		lastSortScore = 0;
		m_debug = null;
		m_foreground = null;
		m_background = null;
		m_title = null;

		try {

			m_curStatus    = in.readString();
			m_consignment  = in.readString();
			m_pickupTime   = in.readString();
			m_deliveryTime = in.readString();
			m_account      = in.readString();
			m_accountRef   = in.readString();
			m_current_pieces = in.readString();
			m_accountId    = in.readString();
			m_jobid        = in.readInt();
			m_pod          = in.readString();
			m_podName      = in.readString();
			m_podDate      = in.readString();
			m_podTime      = in.readString();
			m_message      = in.readString();
			m_wait         = in.readString();
			m_service      = in.readString();
			m_notes        = in.readString();
			m_pcs          = in.readString();
			m_counted      = in.readString();
			m_weight       = in.readString();
			m_bookedBy     = in.readString();
			m_debug        = in.readString();
			// The Address class loader lets the list's Parcelable elements be rebuilt.
			m_addresses    = in.readArrayList(Address.class.getClassLoader());
			m_messageId    = in.readFloat();
			m_selected     = in.readInt();

			// Each StatusList wraps the list it reads, in the same order writeToParcel writes the
			// status, message and item lists.
			m_statusList = new StatusList(in.readArrayList(JobStatus.class.getClassLoader()));
			m_msgList    = new StatusList(in.readArrayList(JobStatus.class.getClassLoader()));
			m_itemList   = new StatusList(in.readArrayList(JobStatus.class.getClassLoader()));
			// Booleans travel as bytes, where any nonzero byte reads as true.
			m_warehouse	   = (in.readByte() != 0);
			m_forceArrived = (in.readByte() != 0);
			m_order        = in.readInt();
			m_foreground	= in.readString();
			m_background	= in.readString();
			m_title         = in.readString();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must mirror the Parcel constructor field for field. m_newStatus and m_base64Photo are not
	 * written.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		out.writeString (m_curStatus   );
		out.writeString (m_consignment );
		out.writeString (m_pickupTime  );
		out.writeString (m_deliveryTime);
		out.writeString (m_account     );
		out.writeString (m_accountRef     );
		out.writeString (m_current_pieces);
		out.writeString (m_accountId     );
		out.writeInt (m_jobid  );
		out.writeString (m_pod     );
		out.writeString (m_podName     );
		out.writeString (m_podDate     );
		out.writeString (m_podTime     );
		out.writeString (m_message     );
		out.writeString (m_wait        );
		out.writeString (m_service        );
		out.writeString (m_notes        );
		out.writeString (m_pcs        );
		out.writeString (m_counted    );
		out.writeString (m_weight        );
		out.writeString (m_bookedBy      );
		out.writeString (m_debug       );
		out.writeList (m_addresses    );
		out.writeFloat (m_messageId    );
		out.writeInt (m_selected  );
		out.writeList(m_statusList.getList());
		out.writeList(m_msgList.getList());
		out.writeList(m_itemList.getList());
		out.writeByte((byte)(m_warehouse ? 1 : 0));
		out.writeByte((byte)(m_forceArrived ? 1 : 0));
		out.writeInt (m_order  );

		out.writeString (m_foreground);
		out.writeString (m_background);
		out.writeString (m_title);
	}
	
	/**
	 * Parcelable requires this static CREATOR; createFromParcel delegates to the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
		  public Job createFromParcel(Parcel in) {
        return new Job(in);
    }

    public Job[] newArray(int size) {
        return new Job[size];
    }
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Queues a STATUS_DRIVER_VIEWED status for this job only while the current status is below
	 * STATUS_ACKNOWLEDGED. Like every caller of getCurStatusValue, it throws if the status string
	 * is not a number.
	 */
	public void notifyViewed (CourierActivity _courier) {
		
		if (getCurStatusValue() < Config.STATUS_ACKNOWLEDGED ) {

			JobStatus jobStatus = new JobStatus();
			jobStatus.addJob (this);
			jobStatus.setStatus (Config.STATUS_DRIVER_VIEWED);
			_courier.addToSavedStatusList (jobStatus);
		}

	}

	/**
	 * Caches the last target, compared by reference, and its score. It starts as a fresh Address
	 * that no caller holds, so the first call always calculates.
	 */
	private Address	lastSortAddress;
	private int		lastSortScore;

	/**
	 * Possible results are 0, 2 to 20, 25 and 30. Example: in a UK-type country with equal clean
	 * postcodes the score is 10, and an equal company lifts it to 20. With only the post area
	 * equal the score is 5, and an equal clean company lifts it to 10.
	 */
	public int calculateSortScore (Address _tarAddress) {
	
		// Once marked above 1, the job ranks top whatever the target is.
		if (m_selected > 1)
			return 30;
		
		Address srcAddress = null;
		// Only the first delivery address counts; collections are ignored, and a job without a
		// delivery scores 0.
		for (Address address : m_addresses) {
		
			if (address.getIsDelivery()) {
			
				srcAddress = address;
				break;
			} 		
		}
		
		if (srcAddress == null)
			return 0; 
	
		// A country mismatch scores 0 before any other test.
		if ( srcAddress.getCountry().compareToIgnoreCase (_tarAddress.getCountry()) != 0 )
			return 0; 
	
		// An exact company and formatted postcode match scores 25, ahead of the country-specific
		// rules.
		if (srcAddress.getCompany().compareToIgnoreCase (_tarAddress.getCompany()) == 0 &&
				srcAddress.getPostCode (true).compareToIgnoreCase (_tarAddress.getPostCode (true)) == 0)
			return 25;
			
		int score = 0;
		// These countries compare clean postcodes and post areas; all others compare only the
		// formatted postcode.
		if (srcAddress.getCountry().compareToIgnoreCase("UK") == 0 ||
				srcAddress.getCountry().compareToIgnoreCase("GB") == 0||
				srcAddress.getCountry().compareToIgnoreCase("ENGLAND") == 0||
				srcAddress.getCountry().compareToIgnoreCase("IRELAND") == 0||
				srcAddress.getCountry().compareToIgnoreCase("SCOTLAND") == 0 ||
				srcAddress.getCountry().compareToIgnoreCase("WALES") == 0) {
			
			if (srcAddress.getCleanPostCode().compareToIgnoreCase (_tarAddress.getCleanPostCode()) == 0 )
				score = 10;
			
			// The score < 10 guard adds area points only when the full clean postcode did not
			// match, so the postcode part is 10 or 5, never 15.
			if (score < 10 &&
					srcAddress.getPostArea().compareToIgnoreCase (_tarAddress.getPostArea()) == 0 )
				score += 5;
		} else {
			
			if (srcAddress.getPostCode (true).compareToIgnoreCase (_tarAddress.getPostCode (true)) == 0 )
				score = 5;
			else
				score = 0;
		}
		
		// A company match alone earns nothing: some postcode or area match is needed first.
		if (score == 0)
			return 0;

		// Company tiers, tried in order: exact gives 10, equal clean forms give 5, and the
		// target's half-clean company inside the source's clean company gives 2.
		if (srcAddress.getCompany().compareToIgnoreCase (_tarAddress.getCompany()) == 0)
			score += 10;
		else if (srcAddress.getCleanCompany().compareToIgnoreCase (_tarAddress.getCleanCompany()) == 0)
			score += 5;
		else if (srcAddress.getCleanCompany().contains (_tarAddress.getHalfCleanCompany()))
			score += 2;

		return score;
	}

	
	
	/**
	 * Returns the cached score when called again with the same Address object, even if that object
	 * has changed since. A fresh score of 20 or more marks the job selected with value 1, which
	 * does not trigger calculateSortScore's 30 shortcut.
	 */
	public int getSortScore (Address _tarAddress) {
		
		if (_tarAddress == lastSortAddress) 
			return lastSortScore;
		
		lastSortScore = calculateSortScore (_tarAddress);
		lastSortAddress = _tarAddress;
		
		if (lastSortScore >= 20)
			setSelected (1);
		
		return lastSortScore;
	}

	/**
	 * Each getter locks only for the read; lists and StatusLists come back as the shared
	 * instances, not copies.
	 */
	public boolean getforceArrived() { synchronized(this) { return m_forceArrived; } };
	public boolean getwarehouse() { synchronized(this) { return m_warehouse; } };
	public String getDebug() { synchronized(this) { return m_debug; } };
	public String getConsignment() { synchronized(this) { return m_consignment; } };
	public String getPickupTime() { synchronized(this) { return m_pickupTime; } };
	public String getCurStatus() { synchronized(this) { return m_curStatus; } };
	/**
	 * Parses on every call, so "2.5" gives 2.5 and non-numeric text throws NumberFormatException.
	 */
	public float getCurStatusValue() { synchronized(this) { return new Float(m_curStatus); } };
	public float getNewStatus() { synchronized(this) { return m_newStatus; } };
	/**
	 * Status is read before taking the lock; below STATUS_COLLECTED gives the pickup time,
	 * STATUS_COLLECTED and above the delivery time.
	 */
	public String getNextTime() {
		// getCurStatusValue takes the same lock itself, so reading the status first and then
		// locking to choose a time is allowed.
		float curStatus = getCurStatusValue();

		synchronized(this) {

			if (curStatus < Config.STATUS_COLLECTED)
				return m_pickupTime;
			else
				return m_deliveryTime;
		}
	};	
	public String getDeliveryTime() { synchronized(this) { return m_deliveryTime; } };
	public String getAccount() { synchronized(this) { return m_account; } };
	public String getAccountId() { synchronized(this) { return m_accountId; } 	};
	public String getAccountRef() { synchronized(this) { return m_accountRef; } };
	public String getCurrentPieces() { synchronized(this) { return m_current_pieces; } };
	public int getJobid() { synchronized(this) { return m_jobid; }};
	public String getPod() { synchronized(this) { return m_pod; }	};
	public String getPodName() { synchronized(this)	{return m_podName;}	};
	public String getPodDate() { synchronized(this)	{return m_podDate;}	};
	public String getPodTime() { synchronized(this)	{return m_podTime;}	};
	public String getMessage() { synchronized(this)	{return m_message;}	};
	public Float getMessageId() { synchronized(this) {return m_messageId; }	};
	public String getWait() { synchronized(this) {return m_wait; }	};
	public String getService() { synchronized(this) {return m_service; }	};
	public String getNotes() { synchronized(this) {return m_notes; }	};
	/**
	 * Throws NumberFormatException while m_pcs is not integer text, for example the initial "".
	 */
	public int getPieces() {
		synchronized (this) {
			return Integer.parseInt (m_pcs); 
		}
	};	
	public String getCounted() { synchronized(this) {return m_counted; }	};
	public String getPcs() { synchronized(this) {return m_pcs; }	};
	public String getWeight() { synchronized(this) {return m_weight; }	};
	public String getBookedBy() { synchronized(this) {return m_bookedBy; }	};
	public List<Address> getAddresses() { synchronized(this) {return m_addresses;}  };
	public StatusList getStatusList() { synchronized(this) {return m_statusList; }};
	public StatusList getMsgList() { synchronized(this) {return m_msgList; }};
	public StatusList getItemList() { synchronized(this) {return m_itemList; }};
	public int getSelected() { synchronized(this) {return m_selected;}};

	/**
	 * Sets the flag to true; setforceArrived can clear it.
	 */
	public void isforceArrived() { this.setforceArrived (true); };
	public void setforceArrived(boolean value) {synchronized(this) { m_forceArrived = value; }};



	/**
	 * getTitle appends this number only when it is between 1 and 998.
	 */
	public int getOrder() {return m_order;};
	public void setOrder (int order) { synchronized(this) {  m_order = order; }};

	public void iswarehouse() { this.setwarehouse (true); };
	public void setwarehouse(boolean value) {synchronized(this) {  m_warehouse = value; }};

	public void setDebug(String debug) { synchronized(this) {  m_debug = debug; }};
	public void setConsignment (String consignment) { synchronized(this) {  m_consignment = consignment; }};
	public void setPickupTime(String pickupTime) { synchronized(this) {  m_pickupTime = pickupTime; }};
	public void setDeliveryTime(String deliveryTime) { synchronized(this) { m_deliveryTime = deliveryTime; }};
	public void setAccount(String account) { synchronized(this) { m_account = account; }};
	public void setCurStatus (String curStatus) { synchronized(this) {  m_curStatus = curStatus;  }};
	public void setCurStatus (float value) { synchronized(this) {  m_curStatus = String.valueOf (value);  }};
	public void setNewStatus (float value) { synchronized(this) {  m_newStatus = value; }};
	public void setAccountId(String accountId) { synchronized(this) {  m_accountId = accountId; }};
	public void setAccountRef(String accountRef) { synchronized(this) {  m_accountRef = accountRef;  }};
	public void setCurrentPieces(String pieces) { synchronized(this) {  m_current_pieces = pieces; }};
	/**
	 * Unboxes the argument, so a null Integer throws NullPointerException.
	 */
	public void setJobid(Integer jobid) { synchronized(this) {  m_jobid = jobid;  }};
	/**
	 * Text that does not parse as an int leaves the id unchanged and prints the stack trace.
	 */
	public void setJobid(String jobid)
	{
		try {
			this.setJobid (Integer.parseInt(jobid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	public void setPod(String pod) { synchronized(this) {m_pod = pod;	 }};
	public void setPodDate(String date) { synchronized(this)	{m_podDate = date;}	};
	public void setPodTime(String time) { synchronized(this)	{m_podTime = time;}	};
	public void setPodName(String podName) { synchronized(this)	{m_podName = podName;}	};
	public void setMessage(String message) { synchronized(this)	{m_message = message;}};
	public void setMessageId(Float messageId) { synchronized(this)	{ m_messageId = messageId; } 	};
	public void setWait(String wait) { synchronized(this)	{ m_wait = wait; } };
	public void setService(String service) { synchronized(this)	{ m_service = service; } };
	public void setNotes(String notes) 	{ synchronized(this)	{ m_notes = notes; } };


	/**
	 * Normalizes to plain integer text: " 07 " becomes "7". Non-numeric or null input stores "0".
	 */
	public void setPcs(String pcs) { synchronized(this)	{
		try {
			m_pcs = String.valueOf (Integer.parseInt(pcs.trim()));
		}
		catch (Exception e) {
			m_pcs = "0";
		}
	} };

	public void setCounted(String counted)  {
		synchronized(this)	{
				m_counted = counted;
		}
	};

	/**
	 * Normalizes through Float: " 2.50 " becomes "2.5". Unparsable or null input stores "0".
	 */
	public void setWeight(String weight) { synchronized(this)	{
		try {
			m_weight = String.valueOf (Float.parseFloat(weight.trim()));
		}
		catch (Exception e) {
			m_weight = "0";
		}
	} };
	public void setBookedBy(String bookedBy) { synchronized(this)	{ m_bookedBy = bookedBy; } };

	public void setSelected (int selected) { synchronized(this)	{m_selected = selected;}	};

    	/**
    	 * Copies the entries into the existing list rather than replacing it, so references taken
    	 * earlier stay current.
    	 */
    	public void setAddresses(List<Address> addresses) { synchronized(this)	{
		m_addresses.clear();

		for (Address address : addresses)
			m_addresses.add(address);
	} };


	/**
	 * Copies entries into the existing StatusList one by one with addStatus, keeping its identity;
	 * the message and item setters below work the same way.
	 */
	public void setStatusList (StatusList list) { synchronized(this) {

		m_statusList.clear();

		for (JobStatus stat : list.getList()) {

			m_statusList.addStatus(stat);
		}
	}};

	public void setMsgList (StatusList list) { synchronized(this) {

		m_msgList.clear();

		for (JobStatus msg : list.getList()) {

			m_msgList.addStatus(msg);
		}
	}};

	public void setItemList (StatusList list) { synchronized(this) {

		m_itemList.clear();

		for (JobStatus item : list.getList()) {

			m_itemList.addStatus(item);
		}
	}};

	/**
	 * An overload, not an override of Object.equals. It matches on job id alone, returns false for
	 * null, and is what render calls with the selected job.
	 */
	public boolean equals (Job job) {
		
		return job != null && job.getJobid() == this.getJobid();
	}

	/**
	 * Removes at most the first item whose scanned value equals the barcode; the loop stops right
	 * after removing it. Any exception is printed and swallowed.
	 */
	public void itemCheckout (String barcode) {
		
		try {	
			synchronized (this) {
				for (JobStatus item : m_itemList.getList()) {
				
					if (item.getScanned().equals (barcode)) {
					
						m_itemList.delStatus (item);
						break;
					} 	
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

    	/**
    	 * Checks every address against every status. A non-empty unformatted postcode equal to the
    	 * status postcode decides completion from the status id. It only ever sets complete, never
    	 * clears it, and always returns true.
    	 */
    	public boolean updateDoneAddresses () {

		synchronized(this) {
		/*
		 * Set the completed flag based on the job status list
		 */
			for (Address address : m_addresses) {

				for (JobStatus status : m_statusList.getList()) {

					if (status != null) {

						float statusId = status.getId();
						String addressCode = address.getPostCode (false);

						// The length check keeps addresses with no postcode from matching statuses
						// that also lack one.
						if (addressCode.length() > 0 &&
								addressCode.equals(status.getPostCode()) ) {

							// A delivery is done only on STATUS_POD or STATUS_LAST_POD; a collection
							// is done on any status from STATUS_COLLECTED up.
							if (address.getIsDelivery() && (statusId == Config.STATUS_POD || statusId == Config.STATUS_LAST_POD) )
								address.setComplete(true);

							if (address.getIsCollection() && statusId >= Config.STATUS_COLLECTED)
								address.setComplete(true);
						}
					}

				}
			}
		}

		return true;
	}

	/**
	 * Counts delivery addresses not yet complete; an empty list gives 0.
	 */
	public int outStandingDeliveries() {
		int count = 0;

		synchronized(this) {

			for (Address address : m_addresses) {

				if (address.getIsDelivery() && address.getComplete() == false)
					count++;
			}
		}

		return count;
	}

	/**
	 * True when no delivery is open, including when the list is empty.
	 */
	public boolean areDeliveriesComplete () {

		synchronized(this) {

			for (Address address : m_addresses) {

				if (address.getIsDelivery() && address.getComplete() == false)
					return false;
			}

			return true;
		}
	}

	/**
	 * Minutes left until the due time, negative once it has passed. Status STATUS_COLLECTED up to
	 * but not including STATUS_LAST_POD uses the delivery time; everything else, including
	 * STATUS_LAST_POD and above, uses pickup. A time that fails to parse gives 0, which render
	 * shows as late.
	 */
	public long getTimeLate () {
		
		// The status is read once, so the time chosen below matches a single status value.
		float curStatus = getCurStatusValue();
		
	    SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	    Date newDate = new Date();
	    
		// Now is formatted with the same pattern DateDiff parses, so the two strings are compared
		// like for like. A due time 30 minutes ahead gives 30; one 15 minutes past gives -15.
		DateDiff pickup = new DateDiff(getPickupTime(), dateFormat.format(newDate));
		DateDiff delivery = new DateDiff(getDeliveryTime(), dateFormat.format(newDate));

		if (curStatus >= Config.STATUS_COLLECTED && curStatus < Config.STATUS_LAST_POD)
			return delivery.getDifferenceInMinutes();
		else
			return pickup.getDifferenceInMinutes();	
	}

	/**
	 * Walks the addresses in order and returns the first incomplete collection or delivery. With
	 * none open it returns the last address, and an empty list throws IndexOutOfBoundsException.
	 */
	public Address currentAddress () {
		
      	for (Address address : m_addresses) {
      		
			if (address.getIsCollection() && address.getComplete() == false) {
				
				return address;
			}
	      		      			
			if (address.getIsDelivery() && address.getComplete() == false) {
				
				return address;
			}
	      	}
      	
    	return m_addresses.get (m_addresses.size()-1);
	}

	/**
	 * An inner class tied to its Job; it keeps the two times as text and parses them only when
	 * asked.
	 */
	public class DateDiff
	{
		private String sD1;
		private String sD2;

	    SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	    		
	    public DateDiff (String _sD1, String _sD2)
	    {
	    	sD1 = _sD1;
	    	sD2 = _sD2;
	    }

	    /**
	     * Subtracts the second time from the first. Long division drops the remainder before
	     * Math.round sees it, so 90 seconds gives 1 and -90 seconds gives -1. Text that fails to
	     * parse is printed and gives 0.
	     */
	    public long getDifferenceInMinutes()
	    {

	        try
	        {
	            Date d1 = df.parse(sD1);
	            Date d2 = df.parse(sD2);

	            long diff = d1.getTime() - d2.getTime();

	            return Math.round (diff / (60 * 1000));
	        }
	        catch (ParseException e)
	        {
	            e.printStackTrace();
	        }

	        return 0;
	    }
	}

	public String getPhoto() {
		return m_base64Photo;
	}
	public void setPhoto (String photo) {
		m_base64Photo = photo;
	}

	public void setTitle (String title) {
		m_title = title;
	}
	
	/**
	 * A non-empty stored title always wins. Otherwise the address's action title is used, plus the
	 * order when it is 1 to 998, and then consignment and service are added. For example,
	 * "Collect", order 3, consignment "AB12" and an empty service give "Collect 3 AB12" once trim
	 * removes the trailing space; with a null address only " AB12 " remains, trimmed to "AB12".
	 */
	public String getTitle (Address address) {
		String title = m_title;
		if (title == null)
			title = new String();
		
		if (title.length() > 0)
			return title;

		if (address != null) {
			title = address.getActionTitle();
			if (getOrder() > 0 && getOrder() < 999)
				title += " " + String.valueOf (getOrder());
	
		} else
			title = "";
		
		title = String.format ("%s %s %s", title, getConsignment(), getService()).trim();

		return title;
	}
	
	public void setForeground (String colour) {
		m_foreground = colour;
	}

	/**
	 * Color.parseColor accepts forms such as "#RRGGBB". Null, empty or bad text is swallowed and
	 * gives TRANSPARENT, which render treats as no colour set, as it does a colour that parses to
	 * fully transparent.
	 */
	public int getForeground () {
		try {
			return Color.parseColor (m_foreground);
		} catch (Exception e) {
			
		}
		
		return Color.TRANSPARENT;
	}

	public void setBackground (String colour) {
		m_background = colour;
	}

	/**
	 * Same parsing and TRANSPARENT fallback as getForeground.
	 */
	public int getBackground () {
		try {
			return Color.parseColor (m_background);
		} catch (Exception e) {

		}

		return Color.TRANSPARENT;
	}

	/**
	 * First a case-insensitive text match. Then the barcode is parsed as a number and its
	 * canonical form is compared, so barcode "000123" matches consignment "123". A non-numeric
	 * barcode or a null value ends in the swallowed exception and false.
	 */
	public boolean consignmentMatches (String barcode) {
		
		try {
			if (m_consignment.compareToIgnoreCase(barcode) == 0)
				return true;

			long barcodeNumber = Long.parseLong (barcode);
			
			if (m_consignment.compareTo(String.valueOf (barcodeNumber)) == 0)
				return true;
			
		} catch (Exception e) {
			
		}
		
		return false;
	}

	/**
	 * Fills one row from currentAddress, so the job needs at least one address. The view must
	 * contain every id looked up below, and the background steps run in order: selection, then job
	 * colour, then the selection grey again.
	 */
	public void render (final Context context, final View view, final Job selected) {



		Address address = currentAddress();

		TextView titleTxt = (TextView) view.findViewById(R.id.consignmentNo);


		
		
		titleTxt.setText (getTitle (address));
		TextView companyTxt = (TextView) view.findViewById(R.id.consignmentDeliveryTxt);
		// An empty company hides its TextView.
		if (address.getCompany().isEmpty()) {
			companyTxt.setVisibility(View.GONE);
		}
		else {
			companyTxt.setText (address.getCompany());
		}
		((TextView)view.findViewById(R.id.consignmentPostcode)).setText (address.getPostCode (true));
		((TextView)view.findViewById(R.id.consignmentAddress)).setText (
				address.getAddressInString(
						false,
						false,
						false,
						", "));
		((TextView)view.findViewById(R.id.consignmentDeliveryTime)).setText (address.getTimes());
		
		/**
		 * Change the background color of the selected job to a grey.
		 */
		if (equals(selected)) {
			view.setSelected (true);
			view.setBackgroundColor (context.getResources().getColor(R.color.lightgrey));
		} else {
			view.setSelected (false);
			view.setBackgroundColor (context.getResources().getColor(android.R.color.transparent));
		}
		
		/**
		 * Setup title colours.
		 */
		if (this.getForeground() != Color.TRANSPARENT)
			titleTxt.setTextColor(this.getForeground());
		else
			titleTxt.setTextColor(context.getResources().getColor(R.color.white));
	
		// The job's own background is drawn faint, at alpha 20 of 255, behind the row. Without one
		// the row is grey at alpha 100.
		if (this.getBackground() != Color.TRANSPARENT ) {
			titleTxt.setBackgroundColor (this.getBackground());
			view.setBackgroundColor (this.getBackground());
			view.getBackground().setAlpha (20);
		} else {
			titleTxt.setBackgroundColor (context.getResources().getColor(R.color.grey));
			view.setBackgroundColor (context.getResources().getColor(R.color.grey));
			view.getBackground().setAlpha (100);
		}
		// The selected job keeps its grey over the job's own background.
		if (view.isSelected())
			view.setBackgroundColor (context.getResources().getColor(R.color.lightgrey));

		/**
		 * Finally set the status of the job based on:
		 * RED	= late.
		 */
	
		View status = view.findViewById (R.id.consignmentStatus);
		long late = this.getTimeLate();
		
		// Minutes until due: 0 or less is late, which includes the 0 from an unparsable time. 1 to
		// 9 is yellow, so 5 is yellow, while 10 and above, such as 10, is green.
		if (late <= 0)
			status.setBackgroundColor (context.getResources().getColor(R.color.lateBackground));					
		else if (late < 10)
			status.setBackgroundColor (context.getResources().getColor(R.color.yellow));
		else 
			status.setBackgroundColor (context.getResources().getColor(R.color.green));

		((TextView)view.findViewById(R.id.consignmentETA)).setText (address.getEtaTime());
		((TextView)view.findViewById(R.id.consignmentPTA)).setText (address.getPtaTime());

	};

	/**
	 * Gives "Job:" followed by the id, for example "Job:42".
	 */
	public String toString() {
		return "Job:" + Integer.toString (m_jobid);
	}
	
}
