package com.evsalin.sdk.lib.and;

/**
 * A view that releases what it holds (players, web content) when the ad is removed.
 */
public interface CleanableView {
	void vEvsalinCleanup();
}
