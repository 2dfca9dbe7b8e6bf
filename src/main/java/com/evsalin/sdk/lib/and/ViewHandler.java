package com.evsalin.sdk.lib.and;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * The view's main-thread handler. Message 0 means a renderer has its ad on screen, which makes
 * the hidden view visible.
 */
class ViewHandler extends Handler {

	final EvsalinView view;

	ViewHandler(EvsalinView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
