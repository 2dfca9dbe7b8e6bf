/*
 * Sends one GET to a tracking URL with the view's timeout and logs the result at debug level,
 * prefixed by the caller's label. Any exception is only logged, never rethrown.
 */
package com.evsalin.sdk.lib.and;

import android.util.Log;

/**
 * Requests one tracking URL of the ad.
 */
class TrackingTask implements Runnable {

	final EvsalinView view;
	final String url;
	final String message;

	TrackingTask(EvsalinView view, String url, String message) {
		this.view = view;
		this.url = url;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			EvsalinUtil.httpGet(url, view.timeout);
			EvsalinUtil.logMessage(null, Log.DEBUG, message + " tracked: " + url);
		} catch (Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, message + " tracking failed: " + e);
		}
	}
}
