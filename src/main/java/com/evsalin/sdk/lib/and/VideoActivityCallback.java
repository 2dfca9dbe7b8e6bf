package com.evsalin.sdk.lib.and;

import android.view.View;
import android.view.ViewGroup;

/**
 * The full-screen video's overlay is the view's close button on the activity's layout.
 */
class VideoActivityCallback implements VideoEventListener {

	final EvsalinView view;

	VideoActivityCallback(EvsalinView view) {
		this.view = view;
	}

	@Override
	public void attachOverlay(ViewGroup container, View anchor) {
		view.vAddCloseButton(container);
	}
}
