/*
 * Shows a web page for the session passed in the launching intent, and Back steps through web
 * history before leaving.
 */
package pcl.courier;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class Exchange extends CourierActivity {

    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange);

        Intent intent = getIntent();

        webView = (WebView) this.findViewById(R.id.exchange);

        // Requires a "session" extra, which is placed directly into the page path.
        webView.loadUrl ("https://mobile.dispatch.example/driver/" + intent.getExtras().getString("session") + "/home");

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
