/*
 * Feeds XML straight to JobSearcher.parseXml with the running service, checking how a reply
 * becomes a SearchResult and what a login reply stores in the service's CourierData. parse()
 * encodes the string as UTF-8 bytes and wraps them in a stream.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobSearcherTest extends AppHost {

	private SearchResult parse(String xml) {
		return new JobSearcher(service.get()).parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void missingFieldsAreEmptyAndUnknownElementsSkipped() {
		// Unknown elements and attributes are skipped; missing job attributes come back as empty
		// text, "0" pieces or jobid 0, and the address with action 1 reports a signature as
		// required.
		SearchResult result = parse("<reply><extra note=\"x\"/><job jobid=\"7\" colour=\"red\"><address action=\"1\"/><unknown/>"
				+ "<status id=\"11\"/></job><job/></reply>");
		// A reply without rid or update gives an empty last rid, a false update flag and an empty
		// closed list.
		assertEquals(2, result.size());
		assertEquals("", result.getLastRid());
		assertFalse(result.getUpdate());
		assertEquals(0, result.getClosedlist().size());
		Job job = result.getJoblist().getJobs().get(0);
		assertEquals(7, job.getJobid());
		assertEquals("", job.getConsignment());
		assertEquals("0", job.getPcs());
		assertEquals(1, job.getAddresses().size());
		assertTrue(job.getAddresses().get(0).getIsSignatureRequired());
		assertEquals(1, job.getStatusList().size());
		assertEquals(0, result.getJoblist().getJobs().get(1).getJobid());
	}

	@Test
	public void onlyAParsedReplyCountsAndALoginReplyStoresSessionAndCodes() {
		JobSearcher searcher = new JobSearcher(service.get());
		// A null stream, cut-off XML, an HTML page and plain text each give null, and none of them
		// sets the session.
		assertNull(searcher.parseXml((InputStream) null));
		assertNull(parse("<reply session=\"s1\"><job jobid=\"7\">"));
		assertNull(parse("<html><body>Gateway timeout</body></html>"));
		assertNull(parse("Service unavailable"));
		CourierData data = service.get().getCourierData();
		assertEquals("", data.getSession());

		// This reply stores its session, adds each code to the full status list under its id, and
		// returns its rid, update flag and closed jobs.
		SearchResult login = parse("<reply session=\"s2\" rid=\"r9\" update=\"1\"><code id=\"6.01\" description=\"Accepted\" driver=\"no\"/>"
				+ "<code id=\"0.61\" description=\"Delayed\" driver=\"yes\"/><closed jobid=\"5\"/></reply>");
		assertEquals("s2", data.getSession());
		assertEquals("Accepted", data.getFullStatusList().getStatusById(6.01f).getDescription());
		assertEquals("yes", data.getFullStatusList().getStatusById(0.61f).getDriver());
		assertEquals("r9", login.getLastRid());
		assertTrue(login.getUpdate());
		assertEquals(5, login.getClosedlist().getJobs().get(0).getJobid());
	}
}
