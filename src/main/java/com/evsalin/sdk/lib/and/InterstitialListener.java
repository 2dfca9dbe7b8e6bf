package com.evsalin.sdk.lib.and;

/**
 * Told of events of a full-screen ad; "close" closes the full-screen activity.
 */
public interface InterstitialListener {
	void onEvent(String event);
}
