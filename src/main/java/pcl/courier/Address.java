/*
 * Holds one collection or delivery stop of a job: its address parts, contact, time windows and
 * progress flags, and turns them into display text. It is Parcelable, so it can pass between
 * screens through a field-by-field write and a constructor that reads in the same order. Helpers
 * clean post codes and company names for comparison and parse the stored date strings into times.
 * render fills a list row with the post code, stop type, address and a status line coloured by
 * lateness.
 */
package pcl.courier;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.PatternSyntaxException;

public final class Address implements Parcelable
{
	private int m_jobId = 0;
	private int m_addressId = 0;
	/**
	 * Position of this stop in the job's sequence; setOrder writes it under the object's lock.
	 */
	private int m_order = 0;
	/**
	 * Progress flags kept as ints. The setters store 1 or 0, and any positive value counts as set.
	 */
	private int m_arrived = 0;
	private int m_onRoute = 0;
	private Boolean m_complete = false;
	/**
	 * 0 means collection. getIsDelivery treats positive values as delivery, while getActionTitle
	 * labels any non-zero value Delivery.
	 */
	private int m_action = 0;
	/**
	 * Coordinates are kept as text and are only stored, returned and parcelled here.
	 */
	private String m_y = new String();
	private String m_x = new String();
	private String m_company = new String();
	private String m_building = new String();
	private String m_address = new String();
	private String m_town = new String();
	private String m_street = new String();
	private String m_number = new String();
	private String m_postCode = new String();
	private String m_country = new String();
	private String m_tel = new String();
	private String m_contact = new String();
	/**
	 * ETA and PTA are date strings that are parsed on demand. Time and close bound the stop's
	 * window.
	 */
	private String m_eta = new String();
	private String m_pta = new String();
	private String m_time = new String();
	private String m_close = new String();
	private String m_link = new String();
	/**
	 * Three states: -1 unset, 1 required, 0 not required.
	 */
	private int m_signatureRequired = -1;

    public Address () { }

	/**
	 * Must read fields in exactly the order writeToParcel writes them. If a read throws, the
	 * remaining fields keep their defaults.
	 */
	Address(Parcel in) {
        try {
            m_y = in.readString();
            m_x = in.readString();
            m_company = in.readString();
            m_building = in.readString();
            m_address = in.readString();
            m_town = in.readString();
            m_street = in.readString();
            m_number = in.readString();
            m_postCode = in.readString();
            m_country = in.readString();
            m_tel = in.readString();
            m_contact = in.readString();
            m_eta = in.readString();
            m_pta = in.readString();
            m_time = in.readString();
            m_close = in.readString();
            m_action = in.readInt();
            m_jobId = in.readInt();
            m_addressId = in.readInt();
            m_arrived = in.readInt();
            m_onRoute = in.readInt();
            m_signatureRequired = in.readInt();
            m_link = in.readString();
            m_complete = intToBoolean(in.readInt());
            m_order = in.readInt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings first, then ints, then link, completion flag and order. Any change here must be
     * mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_y);
        dest.writeString(m_x);
        dest.writeString(m_company);
        dest.writeString(m_building);
        dest.writeString(m_address);
        dest.writeString(m_town);
        dest.writeString(m_street);
        dest.writeString(m_number);
        dest.writeString(m_postCode);
        dest.writeString(m_country);
        dest.writeString(m_tel);
        dest.writeString(m_contact);
        dest.writeString(m_eta);
        dest.writeString(m_pta);
        dest.writeString(m_time);
        dest.writeString(m_close);
        dest.writeInt(m_action);
        dest.writeInt(m_jobId);
        dest.writeInt(m_addressId);
        dest.writeInt(m_arrived);
        dest.writeInt(m_onRoute);
        dest.writeInt(m_signatureRequired);
        dest.writeString(m_link);
        dest.writeInt(booleanToInt(m_complete));
        dest.writeInt(m_order);
    }

    @SuppressWarnings("unused")
	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

	public String getX()
	{
		return m_x;
	}

	public String getY()
	{
		return m_y;
	}

	/**
	 * Joins the non-empty parts in the order contact, company, building, number with street,
	 * address, town, country, post code; contact, company and post code appear only when their
	 * flag is true. Example: building "Unit 4", number "12", street "High St", town "Leeds" with
	 * delimiter ", " gives "Unit 4, 12 High St, Leeds".
	 */
	public String getAddressInString(Boolean includeCompany, Boolean includeContact, Boolean includePostCode, String delimiter)
	{
		java.util.ArrayList<String> data = new ArrayList<String>();

		if (includeContact && m_contact.length() > 0)
		{
			data.add(m_contact);
		}

		if (includeCompany && m_company.length() > 0)
		{
			data.add(m_company);
		}

		if (m_building.length() > 0)
		{
			data.add(m_building);
		}

		if (m_street.length() > 0)
		{
			// The number is added only together with a street. An empty number leaves a leading
			// space in this part, which the final trim removes only when this part comes first.
			data.add(m_number + " " + m_street);
		}

		if (m_address.length() > 0)
		{
			data.add(m_address);
		}

		if (m_town.length() > 0)
		{
			data.add(m_town);
		}

		if (m_country.length() > 0)
		{
			data.add(m_country);
		}

		if (includePostCode && m_postCode.length() > 0)
		{
			// Uses the post code cut at the first colon and upper-cased.
			data.add(this.getPostCode(true));
		}

		return TextUtils.join(delimiter, data).trim();
	}

	/**
	 * Upper-cases the text and removes spaces, commas, exclamation marks, hyphens and equals
	 * signs, so values typed in different styles compare equal. Example: "sw3-2bl" becomes
	 * "SW32BL".
	 */
	public String stripCrap(String s) {
        try {
            s = s.toUpperCase();
            s = s.replaceAll(" ", "");
            s = s.replaceAll(",", "");
            s =  s.replaceAll("!", "");
            s = s.replaceAll("-", "");
            s = s.replaceAll("=", "");
            return s.trim();
        }
        catch (PatternSyntaxException e)
        {
            return s.trim();
        }
    }
	public String getCleanPostCode()
	{
	    return this.stripCrap(getPostCode(true));
    }

	/**
	 * Drops the last three characters when more than four remain, then one trailing letter.
	 * Example: "W1A 1AA" becomes "W1A1AA", then "W1A", then "W1"; "SW3 2BL" gives "SW3". It works
	 * on the stored post code, so text after a colon is not cut off first.
	 */
	public String getPostArea()
    {
        String postCode = this.stripCrap(this.m_postCode);

	    if (postCode.length()> 4 ) {
	        postCode = postCode.substring(0, postCode.length() - 3);
        }
	    // Guards the charAt below when the cleaned code is empty.
	    if (postCode.isEmpty()) {
	        return postCode;
	    }

	    char lastChar = postCode.charAt(postCode.length()-1);
        if (lastChar >= 'A' && lastChar <= 'Z')
        {
            postCode = postCode.substring(0, postCode.length() - 1);
        }

	    return postCode;
    }

	public String getCleanCompany()
    {
        return this.stripCrap(m_company);
    }

    /**
     * First half of the cleaned company name, rounded down: "ABCDE" gives "AB", and an empty name
     * gives an empty string.
     */
    public String getHalfCleanCompany()
    {
        String cc = this.getCleanCompany();
        return cc.substring(0, cc.length() / 2);
    }

	public boolean getArrived()
	{
		return m_arrived > 0;
	}
	public void setArrived(boolean value)
	{
		if (value)
			m_arrived = 1;
		else
			m_arrived = 0;
	}
	public boolean getOnRoute()
	{
		return m_onRoute > 0;
	}
	public void setOnRoute(boolean value)
	{
		if (value)
			m_onRoute = 1;
		else
			m_onRoute = 0;
	}
	public String getActionTitle()
	{
		if (m_action == 0)
			return "Collection";
		else
			return "Delivery";
	}

	public boolean getIsCollection()
	{
		return (m_action == 0);
	}
	public boolean getComplete()
	{
		return this.m_complete;
	}
	public void setComplete(boolean value)
	{
		m_complete = value;
	}

	public int getOrder()
	{
		return m_order;
	}
	public void setOrder(int value)
	{
		synchronized(this)
		{
			m_order = value;
		}
	}

	public boolean getIsDelivery()
	{
		return m_action > 0;
	}
	/**
	 * An unset value falls back to the action, so unset stops need a signature only when they are
	 * deliveries.
	 */
	public boolean getIsSignatureRequired() { if (m_signatureRequired == -1) return getIsDelivery(); else return (m_signatureRequired == 1); }
	public String getAddress()
	{
		return m_address;
	}
	public String getStreet()
	{
		return m_street;
	}

	public int getAddressId() { return m_addressId; }
	public int getJobId() { return m_jobId; }

	public String getNumber()
	{
		return m_number;
	}
	public String getTown()
	{
		return m_town;
	}

	public String getPostCode(boolean RemoveExtraInfo)
	{
		if (RemoveExtraInfo && m_postCode != null)
		{
			// removes stuff after : e.g.
			// GB/Post Code
			// SW3 2BL:02/11/12:AO
			// becomes
			// SW3 2BL
			return m_postCode.split(":")[0].toUpperCase();
		}

		// With the flag false, the stored text is returned unchanged, including any suffix after a
		// colon.
		return m_postCode;
	}

	public String getCountry()
	{
		return m_country;
	}
	public String getTel()
	{
		return m_tel;
	}
	public String getContact()
	{
		return m_contact;
	}
	/**
	 * Parses with seconds. An empty value, or one without seconds, yields null, so callers must
	 * handle a missing date.
	 */
	public java.util.Date getPta()
	{
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.parse(m_pta);
		}
		catch (Exception e)
		{
			return null;
		}
	}

    public java.util.Date getEta()
    {
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return df.parse(m_eta);
        }
        catch (Exception e)
        {
            return null;
        }
    }

	/**
	 * Uses the minute-precision parser. SimpleDateFormat.parse ignores text after the part it
	 * matches, so a value with seconds still gives HH:mm; values that do not parse show N/A.
	 */
	public String getEtaTime() {
        Date dt = parseDateTime(m_eta);
        if (dt != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(dt);
        }
	    return "N/A";
    }

    public String getPtaTime() {
        Date dt = parseDateTime(m_pta);
        if (dt != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(dt);
        }
        return "N/A";
    }

	public String getTime()
	{
		return m_time;
	}

	public String getClose()
	{
		return m_close;
	}

    /**
     * Shared parser for the yyyy-MM-dd HH:mm pattern; any exception becomes null.
     */
    private Date parseDateTime(String dt)
    {
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return df.parse(dt);
        }
        catch (Exception e)
        {
            return null;
        }
    }

	/**
	 * Formats the window. With both ends it gives day, month, year and start time to end time.
	 * With only a start it gives From. Otherwise it gives Until with the close time. Any exception
	 * returns Not specified.
	 */
	public String getTimes()
	{
        try {
            Date from = parseDateTime(m_time);
            Date to = parseDateTime(m_close);

            if (from != null && to != null) {
                // kk is the 1 to 24 hour clock.
                String f = DateFormat.format("dd MMM yyyy kk:mm", from).toString();
                String t = DateFormat.format("kk:mm", to).toString();
                return f + " to " + t;
            } else if (from != null && to == null) {
                String f = DateFormat.format("dd MMM yyyy kk:mm", from).toString();
                return "From " + f;
            } else {
                String f = DateFormat.format("dd MMM yyyy kk:mm", to).toString();
                return "Until " + f;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "Not specified";
        }
    }

	public String getCompany()
	{
		return m_company;
	}

	public String getBuilding()
	{
		return m_building;
	}
	public String getLink()
	{
		return m_link;
	}
	public void setLink(String value)
	{
		m_link = value;
	}
	public void setX(String value)
	{
		m_x = value;
	}
	public void setY(String value)
	{
		m_y = value;
	}
	/**
	 * These text setters trim their value. setTel, setEta, setPta, setTime, setClose, setLink,
	 * setX and setY store the value as given.
	 */
	public void setCompany(String value)
	{
		m_company = value.trim();
	}
	public void setBuilding(String value)
	{
		m_building = value.trim();
	}
	public void setAddress(String value)
	{
		m_address = value.trim();
	}
	public void setTown(String value)
	{
		m_town = value.trim();
	}
	public void setStreet(String value)
	{
		m_street = value.trim();
	}
	public void setNumber(String value)
	{
		m_number = value.trim();
	}
	/**
	 * Takes text. A value that is not an integer is logged, and the previous ID is kept.
	 */
	public void setAddressId(String value)
	{
		try
		{
			m_addressId = Integer.parseInt(value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void setJobId(int value)
	{
		m_jobId = value;
	}
	public void setPostCode(String value)
	{
		m_postCode = value.trim();
	}
	public void setCountry(String value)
	{
		m_country = value.trim();
	}
	public void setTel(String value)
	{
		m_tel = value;
	}
	public void setContact(String value)
	{
		m_contact = value.trim();
	}
	public void setEta(String value)
	{
		m_eta = value;
	}
	public void setPta(String value)
	{
		m_pta = value;
	}
	public void setTime(String value)
	{
		m_time = value;
	}
	public void setClose(String value)
	{
		m_close = value;
	}
	public void setAction(int value)
	{
		m_action = value;
	}
	public void setSignatureRequired(boolean value)
	{
		if (value)
		{
			m_signatureRequired = 1;
		} else
		{
			m_signatureRequired = 0;
		}
	}

	public void telephoneLink(TextView textView)
	{
		try
		{
			// The phone number is used as a format string. Linkify then turns phone-like text into
			// tel: links, and the movement method makes them tappable. On error, the plain number
			// is shown.
			textView.setText(String.format(getTel()));
			Linkify.addLinks(textView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e)
		{
			textView.setText(getTel());
		}
	}

	public boolean hasPTA() {
        if (this.m_pta == null)
            return false;

        return this.m_pta.length() != 0;
    }

	/**
	 * Late only when a PTA parses and the current time is past it; a PTA that does not parse
	 * counts as not late.
	 */
	public boolean isLate() {
	    Date pta = getPta();
	    if (pta != null)
        {
            Date now = new Date();
            if (now.after(pta)) {
                return true;
            }
        }

	    return false;
    }

	/**
	 * The status text uses the first state that applies: done, arrived, on route, otherwise the
	 * PTA and ETA times. Colours are set only in that last case, and only when a PTA exists.
	 * Errors are logged and can leave the row partly filled.
	 */
	public void render(Context context, View rowView) {
        try {

            TextView t = rowView.findViewById(R.id.postcode);
            t.setText(getPostCode(true));

            t = rowView.findViewById(R.id.addresstype);
            t.setText(getActionTitle());

            t = rowView.findViewById(R.id.address);
            t.setText(this.getAddressInString(true, true, false, ", "));

            TextView resultText = rowView.findViewById(R.id.resultText);
            if (this.getComplete()) {
                resultText.setText(context.getString(R.string.done));
            } else {
                if (this.getArrived()) {
                    resultText.setText(context.getString(R.string.arrived));
                } else {
                    if (this.getOnRoute()) {
                        resultText.setText(context.getString(R.string.onroute));
                    } else {
                        String eta = "PTA " + this.getPtaTime() + "\nETA " + this.getEtaTime();
                        resultText.setText(eta);
                        if (this.hasPTA()) {
                            if (this.isLate()) {
                                resultText.setBackgroundColor(context.getResources().getColor(R.color.red));
                                resultText.setTextColor(Color.WHITE);
                            } else {
                                resultText.setBackgroundColor(context.getResources().getColor(R.color.green));
                                resultText.setTextColor(Color.BLACK);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Any positive value reads as true, matching the 1 or 0 that booleanToInt writes.
     */
    private boolean intToBoolean(int b) {
        return b > 0;
    }
}
