package com.evsalin.sdk.lib.and;

import android.view.View;

/**
 * A click on the interstitial's ad frame is a click on the ad.
 */
class DialogContentClickListener implements View.OnClickListener {

	final InterstitialDialog dialog;

	DialogContentClickListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.owner.currentAd != null) {
			dialog.owner.currentAd.handleClick();
		}
	}
}
