/*
 * Sends every click on its button to togglePlayback, so one listener both pauses and resumes the
 * in-view video.
 */
package com.evsalin.sdk.lib.and;

import android.view.View;

/**
 * The in-view video's play/pause button.
 */
class VideoViewPlayPauseClickListener implements View.OnClickListener {

	final EvsalinVideoView view;

	VideoViewPlayPauseClickListener(EvsalinVideoView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.togglePlayback();
	}
}
