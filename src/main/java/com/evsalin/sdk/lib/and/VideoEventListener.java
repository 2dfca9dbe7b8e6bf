package com.evsalin.sdk.lib.and;

import android.view.View;
import android.view.ViewGroup;

/**
 * Attaches the overlay (the close button) of a full-screen video to its layout.
 */
public interface VideoEventListener {
	void attachOverlay(ViewGroup container, View anchor);
}
