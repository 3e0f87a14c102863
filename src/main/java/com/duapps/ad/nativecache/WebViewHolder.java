package com.duapps.ad.nativecache;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * loadProgress and loaded are left for callers to update; this class never sets them.
 */
public class WebViewHolder {
	public WebView webView;
	public int loadProgress;
	public boolean loaded = false;

	public WebViewHolder(Context context) {
		webView = new WebView(context);
		// Settings are applied only when getSettings() returns a value.
		if (webView.getSettings() != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			// Pages are always fetched from the network, never from the cache.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setBlockNetworkImage(false);
			webView.getSettings().setAllowContentAccess(false);
		}

		// removeJavascriptInterface exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			/* Remove the JavaScript interfaces that the system adds by default */
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		webView.setVisibility(View.VISIBLE);
	}

}
