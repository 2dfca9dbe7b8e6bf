package com.evsalin.sdk.lib.and;

/**
 * Renders the ad that the fetch prepared, on the UI thread.
 */
class AdViewRunnable implements Runnable {

	final EvsalinView view;

	AdViewRunnable(EvsalinView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.renderCurrentAd();
	}
}
