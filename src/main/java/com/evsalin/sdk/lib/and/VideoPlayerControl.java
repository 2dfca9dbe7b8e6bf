package com.evsalin.sdk.lib.and;

/**
 * What both video players offer to a media controller.
 */
interface VideoPlayerControl {
	void seekTo(int pos);

	int getDuration();

	int getCurrentPosition();

	boolean isPlaying();

	int getBufferPercentage();

	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();
}
