/*
 * Forwards each click on the video activity's play/pause button to the activity's togglePlayback.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;

/**
 * The video activity's play/pause button.
 */
class PlayPauseClickListener implements View.OnClickListener {

	final EvsalinVideoActivity activity;

	PlayPauseClickListener(EvsalinVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.togglePlayback();
	}
}
