package com.evsalin.sdk.lib.and;

/**
 * What the publisher hears of an EvsalinView's ads.
 */
public interface EvsalinViewCallback {
	/** An answer came from the ad server: true with an ad, false for no fill. */
	void onAdmAdLoaded(EvsalinView view, boolean newAdLoaded);

	/** The ad is rendered and can be shown. */
	void onAdmAdReady(EvsalinView view);

	void onAdmNoAd(EvsalinView view);

	void onAdmErrorNoNetwork(EvsalinView view);

	/** The ad was closed. */
	void onAdmCompleted(EvsalinView view);
}
