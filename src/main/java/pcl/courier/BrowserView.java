package pcl.courier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Shows a web page, such as a portal page, with JSInterface as its JavaScript bridge under the
 * name "Android". A barcode scanned at the page's request is handed back to the page's
 * onBarcodeScanned(content, format) function.
 */
public class BrowserView extends BaseActivity {
	private static final String TAG = BrowserView.class.getSimpleName();
	private static final String URL = "url";
	private WebView m_webView = null;
	private JSInterface m_jsInterface = null;

	/**
	 * Outside an activity, as with the application context, the screen starts in a new task.
	 */
	public static void OpenUrl(Context context, String url) {
		Intent intent = new Intent(context, BrowserView.class);
		intent.putExtra(URL, url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_webView = new WebView(this);
		setContentView(m_webView);
		m_webView.getSettings().setJavaScriptEnabled(true);
		// Links stay in this view, so the bridge stays with them.
		m_webView.setWebViewClient(new WebViewClient());
		m_jsInterface = new JSInterface(this, m_webView);
		m_webView.addJavascriptInterface(m_jsInterface, "Android");
		String url = getIntent().getStringExtra(URL);
		Log.i(TAG, "Opening " + url);
		m_webView.loadUrl(url);
	}

	@Override
	public void onBarcodeScanned(String scanContent, String scanFormat) {
		m_jsInterface.run("onBarcodeScanned(" + JSONObject.quote(scanContent) + "," + JSONObject.quote(scanFormat) + ")");
	}

	@Override
	public void onBackPressed() {
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
