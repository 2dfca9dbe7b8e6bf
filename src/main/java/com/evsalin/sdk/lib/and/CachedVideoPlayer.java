package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The video players' MediaPlayer, which can also download its video into the cache.
 */
class CachedVideoPlayer extends MediaPlayer {

	/** The listeners may be null; context and cacheable are taken as the callers give them. */
	CachedVideoPlayer(Context context, OnPreparedListener prepared, OnCompletionListener completion,
			OnVideoSizeChangedListener sizeChanged, OnErrorListener error, boolean cacheable) {
		setOnPreparedListener(prepared);
		setOnCompletionListener(completion);
		setOnVideoSizeChangedListener(sizeChanged);
		setOnErrorListener(error);
	}

	/** Saves the URL's stream into the file; a partial file is deleted. True when it is whole. */
	static boolean save(String url, File file) {
		try {
			EvsalinUtil.copy(EvsalinUtil.openStream(url, 30), new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Video download failed: " + e);
			file.delete();
			return false;
		}
	}

	/** Downloads, then plays the file in the activity, or streams the URL when that failed. */
	void downloadVideo(final EvsalinVideoActivity activity, final String url, final File file) {
		new Thread(new Runnable() {
			public void run() {
				final boolean saved = save(url, file);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.loadVideo(saved, saved ? file.getAbsolutePath() : url);
					}
				});
			}
		}).start();
	}

	/** Downloads, then hands the outcome to the view on the UI thread. */
	void downloadVideo(final EvsalinVideoView view, final String url, final File file) {
		new Thread(new Runnable() {
			public void run() {
				final boolean saved = save(url, file);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						view.setDownloadstatus(saved, file.getAbsolutePath());
					}
				});
			}
		}).start();
	}

	/** Saves the stream to the cache file in the background, when flag is set. */
	void downloadVideo(final String url, final File file, boolean flag) {
		if (flag) {
			new Thread(new Runnable() {
				public void run() {
					save(url, file);
				}
			}).start();
		}
	}
}
