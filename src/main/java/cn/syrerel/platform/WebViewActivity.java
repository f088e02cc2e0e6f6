package cn.syrerel.platform;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a platform web page (pay, pay history, feedback). The page reports a payment through
 * window.platform.payFinish(result, orderID).
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(this, "platform");
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@JavascriptInterface
	public void payFinish(String result, String orderID) {
		Platform.getInstance().webviewPayFinish(result, orderID);
		finish();
	}
}
