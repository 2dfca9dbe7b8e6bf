package com.evsalin.sdk.lib.and;

import android.app.Activity;

/**
 * Finishes a full-screen ad activity when its view is closed.
 */
class CloseTask implements InterstitialListener {

	final Activity activity;

	CloseTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(String event) {
		if ("close".equals(event)) {
			activity.finish();
		}
	}
}
