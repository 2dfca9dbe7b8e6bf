package com.evsalin.sdk.lib.and;

/**
 * The video is ready to play from the cache or its URL: the ad is reported ready, so that
 * showInterstitial launches EvsalinVideoActivity.
 */
class ShowVideoRunnable implements Runnable {

	final EvsalinView view;

	ShowVideoRunnable(EvsalinView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.notifyListenerAdReady();
	}
}
