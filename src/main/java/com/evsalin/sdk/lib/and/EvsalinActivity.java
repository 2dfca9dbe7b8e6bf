package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows a link ad full screen: a WebView on the intent's URL, with the view's close button.
 * Closing it, or back, closes the view, so the publisher hears onAdmCompleted.
 */
public class EvsalinActivity extends Activity {
	private static EvsalinView evsalinView = null;

	public static void setEvsalinView(EvsalinView view) {
		evsalinView = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout root = new FrameLayout(this);
		final WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getDataString());
		root.addView(webView);
		setContentView(root);
		EvsalinView.sInterstitialListener = new CloseTask(this);
		if (evsalinView != null) {
			evsalinView.vAddCloseButtonExtern(root);
		}
	}

	@Override
	public void onBackPressed() {
		if (evsalinView != null) {
			evsalinView.vCloseView();
		}
		super.onBackPressed();
	}
}
