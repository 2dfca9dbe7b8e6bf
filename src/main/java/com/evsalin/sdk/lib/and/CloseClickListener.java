package com.evsalin.sdk.lib.and;

import android.view.View;

/**
 * The close buttons: a click closes the view's ad.
 */
class CloseClickListener implements View.OnClickListener {

	final EvsalinView view;

	CloseClickListener(EvsalinView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.vCloseView();
	}
}
