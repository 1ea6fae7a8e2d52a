/*
 * Drives the main screen's drawer and the in-app web pages through a logged-in session against the
 * server stub that AppHost starts. portal() taps a drawer item and opens the BrowserView it
 * started, and page() digs the WebView out of a screen's view tree so the test can read its last
 * loaded URL or its JavaScript bridge. Jobs added to the server only reach the list after a
 * refresh or a bridge reload, so those steps wait on the count growing.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerWebTest extends AppHost {
	/**
	 * A job for driver1 with two addresses, added mid-test so that a refresh or reload has
	 * something new to fetch.
	 */
	private static final String NEW_JOB = "<job driver=\"driver1\" jobid=\"1901\" consignment=\"59011\" status=\"4\" pcs=\"1\">"
			+ "<address id=\"91\" action=\"0\" order=\"1\" postcode=\"RG1 2AB\"/><address id=\"92\" action=\"1\" order=\"2\" postcode=\"SL1 1AA\"/></job>";
	private int jobs() {
		return main.getListView().getCount();
	}

	private WebView page(Activity screen) {
		return find(screen.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first WebView in child order; the loop stops once a
	 * branch finds one, and a leaf that is not a ViewGroup yields null.
	 */
	private WebView find(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		WebView web = null;
		for (int i = 0; web == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			web = find(((ViewGroup) view).getChildAt(i));
		return web;
	}

	/**
	 * open() fails the test if the tap started any screen other than a BrowserView.
	 */
	private BrowserView portal(int menu) {
		main.findViewById(menu).performClick();
		return open(BrowserView.class).get();
	}

	@Test
	public void drawerRefreshesGoesHomeAndShowsTheVersion() throws Exception {
		logIn();
		int before = jobs();
		server.addJob(NEW_JOB);
		// The toast shows at once while the fetch runs on a background thread, hence the wait
		// against the count taken before the job was added.
		main.findViewById(R.id.menuRefresh).performClick();
		assertEquals("Job Updates Requested", ShadowToast.getTextOfLatestToast());
		waitFor("the new job", () -> jobs() > before);
		TableLayout menu = main.findViewById(R.id.drawer_menu);
		// The last row of the drawer table carries the version text.
		assertEquals("5.00.64 (158)", ((Button) menu.getChildAt(menu.getChildCount() - 1)).getText().toString());

		main.getListView().performItemClick(null, 0, 0);
		JobViewDetailedActivity detail = open(JobViewDetailedActivity.class).get();
		detail.findViewById(R.id.menuHome).performClick();
		// Lets the Home tap's screen start reach the shadow application before it is read.
		idle();
		assertEquals(JobViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void toolsAndHelpOpenPortalPagesOfTheSession() {
		logIn();
		// Portal addresses join the host stored at login with the session id the stub gave this
		// driver.
		String portal = "https://" + service.get().getCourierData().getHost() + "/x2/portal/" + server.sessionOf(DRIVER);
		// Everything from "?push=" on is cut off, so only the path is compared.
		assertEquals(portal + "/menu", shadowOf(page(portal(R.id.menuTools))).getLastLoadedUrl().replaceFirst("\\?push=.*", ""));
		assertEquals(portal + "/tt/help.html", shadowOf(page(portal(R.id.menuHelp))).getLastLoadedUrl().replaceFirst("\\?push=.*", ""));
	}

	@Test
	public void portalPageUsesTheBridge() throws Exception {
		logIn();
		BrowserView tools = portal(R.id.menuTools);
		WebView web = page(tools);
		// The page's bridge is registered under the script name "Android"; the test calls its
		// methods directly.
		JSInterface bridge = (JSInterface) shadowOf(web).getJavascriptInterface("Android");
		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.google.zxing.client.android";
		// With a package of this name installed, barcodeScanner() finds a scanner app and starts
		// it for a result.
		shadowOf(app.getPackageManager()).installPackage(scanner);

		bridge.barcodeScanner();
		idle();
		IntentForResult scan = shadowOf(tools).getNextStartedActivityForResult();
		assertEquals(8, scan.requestCode);
		// The scan result goes to the BrowserView, which hands code and format to the page as a
		// javascript: URL.
		shadowOf(tools).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "50011").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		idle();
		assertEquals("javascript:onBarcodeScanned(\"50011\",\"CODE_128\")", shadowOf(web).getLastLoadedUrl());

		int before = jobs();
		server.addJob(NEW_JOB);
		bridge.reload();
		waitFor("the new job", () -> jobs() > before);

		// openURL passes the address to another app with an ACTION_VIEW intent.
		bridge.openURL("https://mobile.dispatch.example/x2/portal/doc.pdf");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://mobile.dispatch.example/x2/portal/doc.pdf"), view.getData());

		bridge.finish();
		assertTrue(tools.isFinishing());
	}

	@Test
	public void exchangeShowsTheDriversPageOfTheSession() {
		logIn();
		String session = server.sessionOf(DRIVER);
		BrowserView tools = portal(R.id.menuTools);
		((JSInterface) shadowOf(page(tools)).getJavascriptInterface("Android")).intent("pcl.courier.Exchange", "session:" + session);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Resolving through the package manager checks that the intent really reaches Exchange.
		assertEquals(Exchange.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Exchange exchange = Robolectric.buildActivity(Exchange.class, intent).setup().get();
		assertEquals("https://mobile.dispatch.example/driver/" + session + "/home", shadowOf(page(exchange)).getLastLoadedUrl());
	}
}
