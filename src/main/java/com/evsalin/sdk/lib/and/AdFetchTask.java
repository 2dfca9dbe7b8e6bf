/*
 * Runs off the UI thread. It waits the view's ad delay, then requests an ad with the view's
 * settings as query parameters and parses a non-empty JSON body into an EvsalinAd. It then stores
 * the ad in view.nextAd and posts the view's render runnable to its handler. A failed request or
 * an empty body still posts, with a null ad, so rendering also covers no fill. An interrupt before
 * or after the request ends the task without touching the view.
 */
package com.evsalin.sdk.lib.and;

import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Asks the ad server for the view's next ad, on the request thread, and hands the answer to the
 * UI thread (nextAd is null on no fill or a failed request).
 */
class AdFetchTask implements Runnable {

	final EvsalinView view;

	AdFetchTask(EvsalinView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			// adDelay is in seconds, so a delay of 2 waits 2000 ms. An interrupt during the wait
			// ends the task with nothing posted.
			Thread.sleep(view.adDelay * 1000L);
		} catch (InterruptedException e) {
			return;
		}
		EvsalinAd ad = null;
		try {
			final String body = EvsalinUtil.httpGet(requestUrl(), view.timeout);
			if (body.trim().length() > 0) {
				ad = new EvsalinAd(view, new JSONObject(body));
			}
		} catch (Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Ad request failed: " + e);
		}
		// Checked after the request because the HTTP call can complete even if an interrupt
		// arrives during it. In that case nextAd and the handler are left untouched.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		view.nextAd = ad;
		view.handler.post(view.viewRunnable);
	}

	private String requestUrl() throws Exception {
		final StringBuilder url = new StringBuilder(EvsalinConstants.AD_SERVER_URL).append("/ad?");
		append(url, "appid", view.appId);
		append(url, "adtype", String.valueOf(view.adType));
		append(url, "uid", view.getUniqId());
		append(url, "gender", view.gender);
		append(url, "age", view.age);
		for (Iterator it = view.customParams.values().iterator(); it.hasNext();) {
			final NameValuePair param = (NameValuePair) it.next();
			append(url, param.getName(), param.getValue());
		}
		append(url, "parid", EvsalinUtil.partnerId);
		append(url, "nt", EvsalinView.getNetworkClass(view.getContext()));
		append(url, "sw", String.valueOf(view.screenPoint.x));
		append(url, "sh", String.valueOf(view.screenPoint.y));
		append(url, "density", view.density);
		append(url, "ua", view.userAgent.length() > 0 ? view.userAgent : EvsalinUtil.userAgent);
		append(url, "loc", EvsalinUtil.coordinates);
		append(url, "fn", view.failedNetworks);
		append(url, "fc", view.failureCode);
		return url.toString();
	}

	private static void append(StringBuilder url, String name, String value) throws Exception {
		// Every pair ends with '&', so the URL keeps a trailing '&'. A null value becomes an empty
		// parameter; for example, a null gender gives "gender=&".
		url.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8")).append('&');
	}
}
