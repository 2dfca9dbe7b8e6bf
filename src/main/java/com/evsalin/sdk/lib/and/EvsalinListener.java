package com.evsalin.sdk.lib.and;

/**
 * The renderer of an ad: it receives the host's lifecycle events through EvsalinView and is
 * cleaned up when the ad closes. A renderer overrides the events it acts on.
 */
public interface EvsalinListener extends CleanableView {
	default void onAdmCreate() {
	}

	default void onAdmStart() {
	}

	default void onAdmResume() {
	}

	default void onAdmPause() {
	}

	default void onAdmStop() {
	}

	default void onAdmDestroy() {
	}

	default void onAdmBackPressed() {
	}

	/** Shows the ad full screen by the renderer's own means; true when it did. */
	default boolean showinterstitial() {
		return false;
	}
}
