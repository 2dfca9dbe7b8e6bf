package com.evsalin.sdk.lib.and;

/**
 * Marks a view that holds ad content of its own; the interstitial dialog accepts it, and an
 * EvsalinView that already has an ad ignores it.
 */
public interface AdContentView {
}
