package com.evsalin.sdk.lib.and;

import android.app.Activity;

import java.io.File;

/**
 * Downloads a video ad into its cache file, then reports it ready; a failed download fails over
 * to the next network.
 */
class VideoDownloadTask implements Runnable {

	final EvsalinView view;
	final File file;
	final String url;

	VideoDownloadTask(EvsalinView view, File file, String url) {
		this.view = view;
		this.file = file;
		this.url = url;
	}

	@Override
	public void run() {
		if (CachedVideoPlayer.save(url, file)) {
			((Activity) view.hostContext).runOnUiThread(new ShowVideoRunnable(view));
		} else {
			view.vThirdPartyAdFailed(view.currentAd.getAdnetwork(), 3);
		}
	}
}
