/*
 * Ties the interstitial dialog's dismissal, however it happens, to closing its owning view's ad
 * through vCloseView.
 */
package com.evsalin.sdk.lib.and;

import android.content.DialogInterface;

/**
 * A dismissed interstitial closes the view's ad.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

	final InterstitialDialog dialog;

	DialogDismissListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface d) {
		dialog.owner.vCloseView();
	}
}
