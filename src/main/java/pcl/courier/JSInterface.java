/*
 * Connects page JavaScript in a WebView to the hosting BaseActivity. Annotated methods let scripts
 * close the activity, start a barcode scan, reload jobs, launch intents or open a URL, and run()
 * injects script back into the page. Scan, reload and script work are posted to the WebView's
 * thread; failures are only printed.
 */
package pcl.courier;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JSInterface {

	private BaseActivity activity;
	private WebView webview;

	public JSInterface(BaseActivity activity, WebView webview) {
		this.activity = activity;
		this.webview = webview;
	}

	@JavascriptInterface
	public void finish() {
		activity.finish();
	}

	@JavascriptInterface
	public void barcodeScanner() {
		try {
			webview.post(new Runnable() {
				@Override
				public void run() {
					activity.scanBarcode();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void reload() {
		try {
			webview.post(new Runnable() {
				@Override
				public void run() {
					activity.refreshJobs();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void intent(String action, String params) {
		try {

			Intent intent = new Intent(action);

			// extras are given as "key:value" pairs separated by ';'
			if (params != null) {
				String[] pairs = params.split(";");
				if (pairs.length > 0) {
					for (String pair : pairs) {
						// Splitting on the first colon only keeps later colons in the value, so
						// "a:b:c" gives a="b:c"; a pair with no colon is dropped.
						String[] keyValue = pair.split(":", 2);
						if (keyValue.length > 1) {
							intent.putExtra(keyValue[0], keyValue[1]);
						}
					}
				}
			}

			// A negative request code means no result is returned to onActivityResult.
			activity.startActivityForResult(intent, -1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void openURL(String url)
	{
		try {

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not annotated, so the page cannot call it; it prefixes the source with javascript: and loads
	 * it on the WebView's thread.
	 */
	public void run(String scriptSrc) {
		try {
			webview.post(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl("javascript:"+scriptSrc);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}//class
