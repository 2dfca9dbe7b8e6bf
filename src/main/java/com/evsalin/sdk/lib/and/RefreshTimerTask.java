package com.evsalin.sdk.lib.and;

import java.util.TimerTask;

/**
 * Banner refresh: fetches the next ad each time the timer fires.
 */
class RefreshTimerTask extends TimerTask {

	final EvsalinView view;

	RefreshTimerTask(EvsalinView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fetchAd(false);
	}
}
