package com.evsalin.sdk.lib.and;

/**
 * The renderer of an ad: it receives the host's lifecycle events through EvsalinView and is
 * cleaned up when the ad closes.
 */
public interface EvsalinListener extends CleanableView {
	void onAdmCreate();

	void onAdmStart();

	void onAdmResume();

	void onAdmPause();

	void onAdmStop();

	void onAdmDestroy();

	void onAdmBackPressed();

	/** Shows the ad full screen by the renderer's own means; true when it did. */
	boolean showinterstitial();
}
