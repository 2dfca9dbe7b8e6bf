/*
 * Shows an ad's markup in a WebView with JavaScript enabled. The constructor only sets up the
 * view. loadAd loads the markup as HTML with no base URL, adds this view to the ad view, sends
 * message 0 so the view becomes visible, then reports the ad ready. Pause and resume go to the
 * WebView's own methods. Destroy and cleanup stop loading and destroy the WebView, so it must not
 * be used afterwards.
 */
package com.evsalin.sdk.lib.and.richmedia;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinListener;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.EvsalinViewCallback;
import com.evsalin.sdk.lib.and.EventSink;

/**
 * Shows a rich-media ad: a WebView on the ad's markup.
 */
public class EvsalinMraidView extends WebView implements EvsalinListener {

	final Handler handler;
	final EvsalinView view;

	public EvsalinMraidView(Context context, EvsalinViewCallback callback, Handler handler, EventSink eventSink,
			EvsalinView view, int adType, EvsalinAd ad) {
		super(context);
		this.handler = handler;
		this.view = view;
		getSettings().setJavaScriptEnabled(true);
	}

	public void loadAd(EvsalinAd ad) {
		loadDataWithBaseURL(null, ad.getMarkup(), "text/html", "UTF-8", null);
		view.vAddView(this);
		handler.sendEmptyMessage(0);
		view.notifyListenerAdReady();
	}

	public void onAdmResume() {
		onResume();
	}

	public void onAdmPause() {
		onPause();
	}

	public void onAdmDestroy() {
		vEvsalinCleanup();
	}

	public void vEvsalinCleanup() {
		stopLoading();
		destroy();
	}
}
