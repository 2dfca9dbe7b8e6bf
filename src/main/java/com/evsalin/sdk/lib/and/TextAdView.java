/*
 * Builds a centered TextView from the ad's text, size and color, adds it to the view, sends
 * message 0 so the handler makes the view visible, then reports the ad ready.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a text ad's text in the view.
 */
class TextAdView extends TextView implements EvsalinListener {

	TextAdView(Context context, String text, int textSize, int textColor, Handler handler, EventSink eventSink,
			EvsalinView view) {
		super(context);
		setText(text);
		setTextSize(textSize);
		setTextColor(textColor);
		setGravity(Gravity.CENTER);
		view.vAddView(this);
		handler.sendEmptyMessage(0);
		view.notifyListenerAdReady();
	}

	public void vEvsalinCleanup() {
	}
}
