package com.evsalin.sdk.lib.and;

import android.view.ViewGroup;

/**
 * Adds the view's close button to the group once the video's skip time has passed.
 */
class CloseButtonTimerTask implements Runnable {

	final EvsalinView view;
	final ViewGroup group;

	CloseButtonTimerTask(EvsalinView view, ViewGroup group) {
		this.view = view;
		this.group = group;
	}

	@Override
	public void run() {
		try {
			group.addView(view.closeButtonLayout, view.closeLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
