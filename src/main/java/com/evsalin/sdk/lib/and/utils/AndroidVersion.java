/*
 * Compares the running API level with a given level. isAbove is strict and isAtLeast is inclusive,
 * so on API 16 isAbove(JELLY_BEAN) is false and isAtLeast(JELLY_BEAN) is true.
 */
package com.evsalin.sdk.lib.and.utils;

import android.os.Build;

/**
 * The device's Android API level.
 */
public class AndroidVersion {
	public static final int JELLY_BEAN = 16;
	private static final AndroidVersion INSTANCE = new AndroidVersion();

	public static AndroidVersion getInstance() {
		return INSTANCE;
	}

	public boolean isAbove(int level) {
		return Build.VERSION.SDK_INT > level;
	}

	public boolean isAtLeast(int level) {
		return Build.VERSION.SDK_INT >= level;
	}
}
