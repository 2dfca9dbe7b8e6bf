package com.evsalin.sdk.lib.and;

import android.content.Context;

import java.io.File;

/**
 * Names the cache file of a video URL, in the app's cache folder.
 */
class FileCacheManager {
	private static FileCacheManager instance = null;
	private final File folder;

	private FileCacheManager(Context context) {
		folder = new File(context.getCacheDir(), "evsalin");
	}

	static synchronized FileCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new FileCacheManager(context.getApplicationContext());
		}
		return instance;
	}

	File getFile(String url) {
		folder.mkdirs();
		return new File(folder, Integer.toHexString(url.hashCode()));
	}
}
