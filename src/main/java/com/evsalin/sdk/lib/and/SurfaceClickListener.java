package com.evsalin.sdk.lib.and;

import android.view.View;

/**
 * A click on the playing video is a click on the ad.
 */
class SurfaceClickListener implements View.OnClickListener {

	final EvsalinAd ad;

	SurfaceClickListener(EvsalinAd ad) {
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		ad.handleClick();
	}
}
