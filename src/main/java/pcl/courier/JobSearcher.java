/*
 * Fetches the job list from the dispatch server and turns each reply into a SearchResult. search
 * gets the reply stream from the service's HTTP comms and passes it to parseXml, which runs a SAX
 * parse with a fresh ReplyHandler, closes the stream, and only then copies the reply's session,
 * status codes, URL and logout flag into CourierData or the service. ReplyHandler builds the
 * result from the root element and keeps the job whose end tag is still to come, so nested
 * addresses, statuses, items and messages attach to it. The value, flag, number and decimal
 * helpers turn missing or malformed attributes into "", false or 0, so no single bad attribute
 * aborts a parse.
 */
package pcl.courier;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Asks the dispatch server for the job list and reads its replies: one XML document a reply, a
 * &lt;reply&gt; root holding status codes, jobs (with addresses, status history, messages and
 * items), closed jobs and general messages, all values in attributes (README, "Reply format").
 * Each parse has its own handler, so several threads may parse at once.
 */
public class JobSearcher
{
	private static final String TAG = JobSearcher.class.getSimpleName();

	/**
	 * Set once by the constructor; it supplies the HTTP comms, the shared CourierData and the
	 * openUrl and forceLogout actions that parseXml uses.
	 */
	private CourierService m_courierService = null;

	public JobSearcher(CourierService service)
	{
		m_courierService = service;
	}

	public SearchResult search(String session, boolean includeManifests)
	{
		// Whatever GetJobList returns goes straight to parseXml, so a null stream gives a null
		// result here too.
		return parseXml(m_courierService.GetHttpComms().GetJobList(session, includeManifests));
	}

	/**
	 * Returns null for a null stream or one that is not a reply document. A reply's session and
	 * status codes are stored in CourierData; a URL to open and a logout request go to the service.
	 */
	public SearchResult parseXml(InputStream stream)
	{
		if (stream == null)
			return null;

		// The handler is read after parse returns, so it is created outside the try block.
		ReplyHandler handler = new ReplyHandler();
		try
		{
			// The parser calls startElement and endElement once for each element, in document
			// order; the handler matches on qName, the raw tag name.
			SAXParserFactory.newInstance().newSAXParser().parse(stream, handler);
		}
		catch (Exception e)
		{
			// Any failure lands here: parser setup, I/O, malformed XML or the SAXException for a
			// root other than reply. Returning before the CourierData updates below means a
			// partial reply changes nothing.
			Log.w(TAG, "Unreadable reply", e);
			return null;
		}
		finally
		{
			// The stream is closed whether the parse succeeded or not; a failing close is ignored
			// because the result is already decided.
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
			}
		}

		CourierData data = m_courierService.getCourierData();
		// An absent or empty session attribute keeps the session already stored.
		if (handler.m_session != null && handler.m_session.length() > 0)
			data.setSession(handler.m_session);
		// A reply with no code elements keeps the previous status list; it is replaced only when
		// at least one code arrived.
		if (handler.m_codes.size() > 0)
			data.setFullStatusList(handler.m_codes);
		if (handler.m_url != null && handler.m_url.length() > 0)
			m_courierService.openUrl(handler.m_url);
		// Runs after the session and codes are stored, so a logout reply still records them first.
		if (handler.m_logout)
			m_courierService.forceLogout(true);

		// Never null here: a successful parse saw a root element, and any root other than reply
		// threw above.
		return handler.m_result;
	}

	private static String value(Attributes attributes, String name)
	{
		// A missing attribute becomes "", so callers can call trim or store the value without a
		// null check.
		String value = attributes.getValue(name);
		return value == null ? "" : value;
	}

	private static boolean flag(Attributes attributes, String name)
	{
		// Only the exact text "1" is true; a missing attribute, "true" or " 1" all give false.
		return "1".equals(attributes.getValue(name));
	}

	private static int number(Attributes attributes, String name)
	{
		try
		{
			// The value is trimmed first, so " 1004 " gives 1004; "", "12a" or a number too big
			// for an int throws and gives 0.
			return Integer.parseInt(value(attributes, name).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static float decimal(Attributes attributes, String name)
	{
		try
		{
			// Status ids such as "18.99" or "0.44" are decimals, so they go through parseFloat; a
			// missing or unparsable value gives 0.
			return Float.parseFloat(value(attributes, name).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * The state of one parse. Elements it does not know, and attributes missing from the ones it
	 * knows, are skipped.
	 */
	private static class ReplyHandler extends DefaultHandler
	{
		/**
		 * Null until the root element is read; that null check is how startElement recognises the
		 * root.
		 */
		SearchResult m_result = null;
		/**
		 * Filled from code elements wherever they appear after the root; parseXml uses it only
		 * when it is not empty.
		 */
		StatusList m_codes = new StatusList();
		/**
		 * Raw attribute values, left null when absent, unlike value(); parseXml treats null and
		 * empty alike.
		 */
		String m_session = null;
		String m_url = null;
		boolean m_logout = false;
		/**
		 * The job whose start tag has been read and whose end tag has not; address, status and
		 * item elements outside a job are skipped.
		 */
		private Job m_job = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if (m_result == null)
			{
				// Throwing aborts the whole parse, so parseXml returns null for any other
				// document.
				if (!qName.equals("reply"))
					throw new SAXException("Not a reply: " + qName);

				m_result = new SearchResult();
				m_result.setUpdate(flag(attributes, "update"));
				// m_lastRid has package access, so it is assigned directly; a missing rid gives
				// "".
				m_result.m_lastRid = value(attributes, "rid");
				m_session = attributes.getValue("session");
				m_url = attributes.getValue("url");
				m_logout = flag(attributes, "logout");
			}
			else if (qName.equals("code"))
			{
				JobStatus code = new JobStatus();
				code.setId(decimal(attributes, "id"));
				code.setDescription(value(attributes, "description"));
				code.setDriver(value(attributes, "driver"));
				m_codes.addStatus(code);
			}
			else if (qName.equals("job"))
			{
				m_job = readJob(attributes);
			}
			else if (qName.equals("closed"))
			{
				// A closed entry carries only its job id; it goes straight to the closed list and
				// is never the current job.
				Job closed = new Job();
				closed.setJobid(number(attributes, "jobid"));
				m_result.getClosedlist().addJob(closed);
			}
			else if (qName.equals("message"))
			{
				// A message inside a job goes to that job's message list; outside one it goes to
				// the reply's general messages.
				JobStatus message = new JobStatus();
				message.setId(decimal(attributes, "id"));
				message.setMessage(value(attributes, "text"));
				message.setTime(value(attributes, "time"));
				message.setNew(value(attributes, "new"));
				(m_job != null ? m_job.getMsgList() : m_result.getM_msgList()).addStatus(message);
			}
			else if (m_job != null && qName.equals("address"))
			{
				// The address takes the enclosing job's id, already known because readJob read it
				// from the job's start tag.
				m_job.getAddresses().add(readAddress(attributes, m_job.getJobid()));
			}
			else if (m_job != null && qName.equals("status"))
			{
				JobStatus status = new JobStatus();
				status.setId(decimal(attributes, "id"));
				status.setTime(value(attributes, "time"));
				status.setPostCode(value(attributes, "postcode"));
				status.setMessage(value(attributes, "message"));
				m_job.getStatusList().addStatus(status);
			}
			else if (m_job != null && qName.equals("item"))
			{
				JobStatus item = new JobStatus();
				item.setScanned(value(attributes, "scanned"));
				item.setTime(value(attributes, "time"));
				m_job.getItemList().addStatus(item);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
			// The end tag files the job only after all its nested elements are read, so
			// updateDoneAddresses sees the full status list; clearing m_job sends later messages
			// to the general list.
			if (m_job != null && qName.equals("job"))
			{
				m_job.updateDoneAddresses();
				m_result.getJoblist().addJob(m_job);
				m_job = null;
			}
		}

		private static Job readJob(Attributes attributes)
		{
			Job job = new Job();
			job.setJobid(number(attributes, "jobid"));
			job.setConsignment(value(attributes, "consignment"));
			job.setCurStatus(decimal(attributes, "status"));
			job.setPickupTime(value(attributes, "pickup"));
			job.setDeliveryTime(value(attributes, "delivery"));
			job.setAccount(value(attributes, "account"));
			job.setAccountId(value(attributes, "accountid"));
			job.setAccountRef(value(attributes, "accountref"));
			job.setService(value(attributes, "service"));
			job.setNotes(value(attributes, "notes"));
			// Unlike most fields, pcs and weight are passed raw, so they are null when the
			// attribute is missing.
			job.setPcs(attributes.getValue("pcs"));
			job.setWeight(attributes.getValue("weight"));
			job.setBookedBy(value(attributes, "bookedby"));
			job.setOrder(number(attributes, "order"));
			job.setTitle(value(attributes, "title"));
			job.setForeground(value(attributes, "foreground"));
			job.setBackground(value(attributes, "background"));
			job.setwarehouse(flag(attributes, "warehouse"));
			job.setforceArrived(flag(attributes, "forcearrived"));
			return job;
		}

		private static Address readAddress(Attributes attributes, int jobId)
		{
			Address address = new Address();
			address.setJobId(jobId);
			// The address id and, below, the signature flag are set only when present, so an
			// absent attribute keeps Address's own default instead of "" or false.
			if (attributes.getValue("id") != null)
				address.setAddressId(attributes.getValue("id"));
			address.setAction(number(attributes, "action"));
			address.setOrder(number(attributes, "order"));
			address.setCompany(value(attributes, "company"));
			address.setContact(value(attributes, "contact"));
			address.setBuilding(value(attributes, "building"));
			address.setNumber(value(attributes, "number"));
			address.setStreet(value(attributes, "street"));
			address.setAddress(value(attributes, "address"));
			address.setTown(value(attributes, "town"));
			address.setPostCode(value(attributes, "postcode"));
			address.setCountry(value(attributes, "country"));
			address.setTel(value(attributes, "tel"));
			address.setTime(value(attributes, "time"));
			address.setClose(value(attributes, "close"));
			address.setEta(value(attributes, "eta"));
			address.setPta(value(attributes, "pta"));
			address.setLink(value(attributes, "link"));
			address.setX(value(attributes, "x"));
			address.setY(value(attributes, "y"));
			if (attributes.getValue("signature") != null)
				address.setSignatureRequired(flag(attributes, "signature"));
			address.setArrived(flag(attributes, "arrived"));
			address.setComplete(flag(attributes, "complete"));
			return address;
		}
	}
}
