package com.evsalin.sdk.lib.and;

/**
 * A native ad's content, for the publisher to lay out; its click and impression are reported
 * through the view. The no-argument form is the empty one.
 */
public class EvsalinNativeAd {

	final EvsalinView view;
	final EvsalinAd ad;

	public EvsalinNativeAd() {
		view = null;
		ad = null;
	}

	EvsalinNativeAd(EvsalinView view, EvsalinViewCallback callback) {
		this.view = view;
		this.ad = view.currentAd;
	}

	public String getTitle() {
		return ad == null ? "" : ad.getTitle();
	}

	public String getText() {
		return ad == null ? "" : ad.getAdText();
	}

	public String getImageUrl() {
		return ad == null ? "" : ad.getBannerUrl();
	}

	public String getClickUrl() {
		return ad == null ? "" : ad.getClickUrl();
	}

	/** The user clicked the ad: tracks the click and opens the click URL. */
	public void reportClick() {
		if (ad != null) {
			ad.handleClick();
		}
	}

	/** The publisher shows the ad. */
	public void reportImpression() {
		if (ad != null) {
			view.sendImpressionTrack(ad);
		}
	}
}
