/*
 * Replacement of the courier dispatch server, for tests and the start command; not part of the
 * app. One HTTPS port (443 unless told) answers for every host name that stubs/hosts points at
 * 127.0.0.1, serving what pcl.courier.HttpComms and com.synovio.push.Register send: login, job
 * list and status updates (POST /x2/v4), pings (GET /h/d/p), bag scans (POST /driver/scan/<bag>)
 * and push registration (POST /Push.svc/reg/Android/<package>/<version>/<identity>). Drivers, jobs
 * and status codes come from stubs/server/data.xml; all state lives in memory for the run. Replies
 * are in the format pcl.courier.JobSearcher reads (README, "Reply format").
 *
 * Start, from the project root after `mvn test-compile`:
 *     java -cp target/test-classes dispatchserver.DispatchServer [port]
 * The port may also be given as -Ddispatch.port=PORT; -Ddispatch.data=FILE and
 * -Ddispatch.keystore=FILE name other files than stubs/server/data.xml and stubs/server/server.p12
 * (made by stubs/make-cert.sh, password changeit).
 */
package dispatchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DispatchServer
{
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final String SCAN = "/driver/scan/";
	private static final String REGISTER = "/Push.svc/reg/Android/";

	private record Answer(int code, String type, byte[] body) {}

	private final Document m_data;
	private final Map<String, String> m_sessions = new HashMap<>();
	private final Map<String, Map<String, String>> m_pings = new HashMap<>();
	private final Map<String, String> m_tokens = new HashMap<>();
	private final Map<String, String> m_pushSessions = new HashMap<>();
	private final List<Map<String, String>> m_statuses = new ArrayList<>();
	private final List<Map<String, String>> m_bagScans = new ArrayList<>();
	private final Map<String, String> m_urls = new HashMap<>();
	private final Set<String> m_logouts = new HashSet<>();
	private HttpsServer m_server;
	private ExecutorService m_executor;

	public DispatchServer() throws Exception
	{
		this(System.getProperty("dispatch.data", "stubs/server/data.xml"));
	}

	public DispatchServer(String dataFile) throws Exception
	{
		m_data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile));
	}

	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("dispatch.port", "443"));
		DispatchServer server = new DispatchServer();
		server.start(port);
		System.out.println("Dispatch server replacement on https://localhost:" + server.getPort());
	}

	/** Listens on 127.0.0.1; port 0 takes a free port (see getPort). */
	public void start(int port) throws Exception
	{
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("dispatch.keystore", "stubs/server/server.p12")))
		{
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		m_server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		m_server.createContext("/", this::handle);
		m_executor = Executors.newCachedThreadPool();
		m_server.setExecutor(m_executor);
		m_server.start();
	}

	public void stop()
	{
		m_server.stop(0);
		m_executor.shutdownNow();
	}

	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	// ---- what tests read and do -------------------------------------------------------------

	/** The session last issued to a driver code, or null. */
	public synchronized String sessionOf(String driver)
	{
		String found = null;
		for (Map.Entry<String, String> entry : m_sessions.entrySet())
			if (entry.getValue().equals(driver))
				found = entry.getKey();
		return found;
	}

	/** Every status update received, in order: its parameters, repeated jobids joined by ",". */
	public synchronized List<Map<String, String>> statuses()
	{
		return new ArrayList<>(m_statuses);
	}

	/** The last ping's lat, long and pw for a session, or null. */
	public synchronized Map<String, String> lastPing(String session)
	{
		return m_pings.get(session);
	}

	/** Push tokens by identity (user@server). */
	public synchronized Map<String, String> tokens()
	{
		return new HashMap<>(m_tokens);
	}

	/** Push session ids by identity (user@server). */
	public synchronized Map<String, String> pushSessions()
	{
		return new HashMap<>(m_pushSessions);
	}

	/** Every bag scan received: host (the Host header), bag, s, server, lat, long. */
	public synchronized List<Map<String, String>> bagScans()
	{
		return new ArrayList<>(m_bagScans);
	}

	/** A job's attributes as they stand (status, closed="1" once closed, ...), or null. */
	public synchronized Map<String, String> job(int jobid)
	{
		Element job = findJob(String.valueOf(jobid), null);
		return job == null ? null : attributes(job);
	}

	/** The attributes of a job's address with that id (arrived="1", complete="1"), or null. */
	public synchronized Map<String, String> address(int jobid, String addressId)
	{
		Element job = findJob(String.valueOf(jobid), null);
		if (job != null)
			for (Element address : children(job, "address"))
				if (address.getAttribute("id").equals(addressId))
					return attributes(address);
		return null;
	}

	/** Adds a job given as a &lt;job driver="..." jobid="..."&gt; element, as data.xml writes one. */
	public synchronized void addJob(String jobXml) throws Exception
	{
		Document parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(jobXml)));
		m_data.getDocumentElement().appendChild(m_data.importNode(parsed.getDocumentElement(), true));
	}

	/** The office changes an attribute of a job (pcs, notes, ...); the job's next reply carries it. */
	public synchronized void changeJob(int jobid, String attribute, String value)
	{
		findJob(String.valueOf(jobid), null).setAttribute(attribute, value);
	}

	/** Adds a new message to a job; the job's next reply carries it as new. */
	public synchronized void addMessage(int jobid, String text)
	{
		Element message = stamped("message");
		message.setAttribute("new", "1");
		message.setAttribute("text", text);
		findJob(String.valueOf(jobid), null).appendChild(message);
	}

	/** The driver's next reply carries this URL to open. */
	public synchronized void openUrl(String driver, String url)
	{
		m_urls.put(driver, url);
	}

	/** The driver's next reply asks for a logout, and its sessions end. */
	public synchronized void logout(String driver)
	{
		m_logouts.add(driver);
	}

	// ---- requests ---------------------------------------------------------------------------

	private void handle(HttpExchange exchange)
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			boolean post = exchange.getRequestMethod().equals("POST");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Answer answer;
			synchronized (this)
			{
				if (post && path.equals("/x2/v4"))
					answer = dispatch(form(body));
				else if (!post && path.equals("/h/d/p"))
					answer = ping(form(exchange.getRequestURI().getRawQuery()));
				else if (post && path.startsWith(SCAN))
					answer = bagScan(exchange.getRequestHeaders().getFirst("Host"), path.substring(SCAN.length()), form(body));
				else if (post && path.startsWith(REGISTER))
					answer = register(path.substring(REGISTER.length()), body);
				else
					answer = new Answer(404, null, null);
			}
			if (answer.type() != null)
				exchange.getResponseHeaders().set("Content-Type", answer.type());
			exchange.sendResponseHeaders(answer.code(), answer.body() == null ? -1 : answer.body().length);
			if (answer.body() != null)
				exchange.getResponseBody().write(answer.body());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				exchange.sendResponseHeaders(500, -1);
			}
			catch (Exception ignored)
			{
			}
		}
		finally
		{
			exchange.close();
		}
	}

	/** POST /x2/v4: login (login=1, with code and password or with s), job list (s), status (s, rid). */
	private Answer dispatch(Map<String, List<String>> params) throws Exception
	{
		String session = first(params, "s");
		String driver = session == null ? null : m_sessions.get(session);

		if ("1".equals(first(params, "login")))
		{
			if (session == null)
			{
				driver = null;
				for (Element account : children(m_data.getDocumentElement(), "driver"))
					if (account.getAttribute("code").equals(first(params, "code")) && account.getAttribute("password").equals(first(params, "password")))
						driver = account.getAttribute("code");
				if (driver == null)
					return new Answer(401, null, null);
				session = UUID.randomUUID().toString();
				m_sessions.put(session, driver);
			}
			else if (driver == null)
				return new Answer(401, null, null);

			Document reply = reply(driver);
			reply.getDocumentElement().setAttribute("session", session);
			for (Element code : children(m_data.getDocumentElement(), "code"))
				reply.getDocumentElement().appendChild(reply.importNode(code, true));
			addJobs(reply, driver);
			return xml(reply);
		}

		if (driver == null)
			return new Answer(403, null, null);

		Document reply = reply(driver);
		if (!params.containsKey("rid"))
		{
			addJobs(reply, driver);
			return xml(reply);
		}

		// A status update: kept, applied to each of its jobs, answered with its rid and those jobs.
		Map<String, String> received = new HashMap<>();
		for (Map.Entry<String, List<String>> entry : params.entrySet())
			received.put(entry.getKey(), String.join(",", entry.getValue()));
		m_statuses.add(received);

		reply.getDocumentElement().setAttribute("rid", first(params, "rid"));
		reply.getDocumentElement().setAttribute("update", "1");
		List<String> jobids = params.containsKey("jobid") ? params.get("jobid") : new ArrayList<>();
		for (String jobid : jobids)
		{
			Element job = findJob(jobid, driver);
			if (job == null || job.hasAttribute("closed") || first(params, "statusid") == null)
				continue;
			apply(job, first(params, "statusid"), first(params, "postcode"), first(params, "message"));
			checkItem(job, first(params, "scanned"), "1".equals(first(params, "chkIn")), "1".equals(first(params, "chkOut")));
			if (job.hasAttribute("closed"))
			{
				Element closed = reply.createElement("closed");
				closed.setAttribute("jobid", jobid);
				reply.getDocumentElement().appendChild(closed);
			}
			else
				addJob(reply, job);
		}
		return xml(reply);
	}

	/**
	 * Records the status in the job's history. A status of 1 or more becomes the job's status;
	 * below 1 it is an event only. 10.01 and 11 reach the collection address, 18.99, 19 and 20 a
	 * delivery address (the one with the status's postcode, else the first not complete): all
	 * mark it arrived, 11, 19 and 20 also complete. 20 closes the job.
	 */
	private void apply(Element job, String statusId, String postcode, String message)
	{
		Element history = stamped("status");
		history.setAttribute("id", statusId);
		if (postcode != null)
			history.setAttribute("postcode", postcode);
		if (message != null)
			history.setAttribute("message", message);
		job.appendChild(history);

		float id;
		try
		{
			id = Float.parseFloat(statusId);
		}
		catch (NumberFormatException e)
		{
			return;
		}
		if (id >= 1)
			job.setAttribute("status", statusId);

		boolean collection = id == 10.01f || id == 11f;
		if (collection || id == 18.99f || id == 19f || id == 20f)
		{
			Element chosen = null;
			for (Element address : children(job, "address"))
			{
				boolean isCollection = address.getAttribute("action").isEmpty() || address.getAttribute("action").equals("0");
				if (isCollection != collection)
					continue;
				if (postcode != null && address.getAttribute("postcode").equalsIgnoreCase(postcode.trim()))
				{
					chosen = address;
					break;
				}
				if (chosen == null && !address.getAttribute("complete").equals("1"))
					chosen = address;
			}
			if (chosen != null)
			{
				chosen.setAttribute("arrived", "1");
				if (id == 11f || id >= 19f)
					chosen.setAttribute("complete", "1");
			}
		}
		if (id == 20f)
			job.setAttribute("closed", "1");
	}

	/** chkIn adds an item with the scanned barcode to the job (once per barcode); chkOut removes it. */
	private void checkItem(Element job, String scanned, boolean checkIn, boolean checkOut)
	{
		if (scanned == null)
			return;
		Element found = null;
		for (Element item : children(job, "item"))
			if (item.getAttribute("scanned").equals(scanned))
				found = item;
		if (checkIn && found == null)
		{
			Element item = stamped("item");
			item.setAttribute("scanned", scanned);
			job.appendChild(item);
		}
		else if (checkOut && found != null)
			job.removeChild(found);
	}

	/** GET /h/d/p?lat=&long=&session=&pw=: keeps the last one per session. */
	private Answer ping(Map<String, List<String>> params)
	{
		Map<String, String> ping = new HashMap<>();
		for (String key : new String[] { "lat", "long", "pw" })
			if (first(params, key) != null)
				ping.put(key, first(params, key));
		String session = first(params, "session");
		m_pings.put(session == null ? "" : session, ping);
		return new Answer(200, null, null);
	}

	/** POST /driver/scan/<bag> on https://<id>.dispatch.example, with s, host, lat and long. */
	private Answer bagScan(String host, String bag, Map<String, List<String>> params)
	{
		String session = first(params, "s");
		if (session == null || !m_sessions.containsKey(session))
			return new Answer(403, null, null);
		Map<String, String> scan = new HashMap<>();
		scan.put("host", host == null ? "" : host.replaceFirst(":\\d+$", ""));
		scan.put("bag", bag);
		scan.put("s", session);
		for (String key : new String[] { "host", "lat", "long" })
			if (first(params, key) != null)
				scan.put(key.equals("host") ? "server" : key, first(params, key));
		m_bagScans.add(scan);
		return new Answer(200, null, null);
	}

	/** POST /Push.svc/reg/Android/<package>/<version>/<identity>: the body is the token. */
	private Answer register(String rest, String token)
	{
		String[] parts = rest.split("/", 3);
		if (parts.length < 3 || token.isEmpty())
			return new Answer(400, null, null);
		m_tokens.put(parts[2], token);
		String pushSession = m_pushSessions.computeIfAbsent(parts[2], identity -> UUID.randomUUID().toString());
		return new Answer(200, "text/plain; charset=utf-8", pushSession.getBytes(StandardCharsets.UTF_8));
	}

	// ---- replies ----------------------------------------------------------------------------

	/** A new reply for a driver, carrying the URL or logout waiting for it. */
	private Document reply(String driver) throws Exception
	{
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = reply.createElement("reply");
		reply.appendChild(root);
		String url = m_urls.remove(driver);
		if (url != null)
			root.setAttribute("url", url);
		if (m_logouts.remove(driver))
		{
			root.setAttribute("logout", "1");
			m_sessions.values().removeIf(driver::equals);
		}
		return reply;
	}

	private void addJobs(Document reply, String driver)
	{
		for (Element job : children(m_data.getDocumentElement(), "job"))
			if (job.getAttribute("driver").equals(driver) && !job.hasAttribute("closed"))
				addJob(reply, job);
	}

	/** Copies the job into the reply; its new messages are then delivered and no longer new. */
	private void addJob(Document reply, Element job)
	{
		reply.getDocumentElement().appendChild(reply.importNode(job, true));
		for (Element message : children(job, "message"))
			if (message.getAttribute("new").equals("1"))
				message.setAttribute("new", "0");
	}

	private Answer xml(Document reply) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
		return new Answer(200, "text/xml; charset=utf-8", out.toByteArray());
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** A new element of the data, its time attribute set to now. */
	private Element stamped(String name)
	{
		Element element = m_data.createElement(name);
		element.setAttribute("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		return element;
	}

	private Element findJob(String jobid, String driver)
	{
		for (Element job : children(m_data.getDocumentElement(), "job"))
			if (job.getAttribute("jobid").equals(jobid) && (driver == null || job.getAttribute("driver").equals(driver)))
				return job;
		return null;
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> found = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name))
				found.add((Element) nodes.item(i));
		return found;
	}

	private static Map<String, String> attributes(Element element)
	{
		Map<String, String> values = new HashMap<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		return values;
	}

	/** Form or query text (k=v&k=v&) as lists of values by name. */
	private static Map<String, List<String>> form(String text)
	{
		Map<String, List<String>> values = new HashMap<>();
		if (text == null)
			return values;
		for (String pair : text.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int equals = pair.indexOf('=');
			String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		return values;
	}

	private static String first(Map<String, List<String>> values, String key)
	{
		List<String> list = values.get(key);
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
