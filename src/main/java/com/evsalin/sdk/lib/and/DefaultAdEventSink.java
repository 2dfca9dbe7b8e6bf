package com.evsalin.sdk.lib.and;

/**
 * The event sink an EvsalinView hands to its renderers.
 */
class DefaultAdEventSink implements EventSink {

	final EvsalinView view;

	DefaultAdEventSink(EvsalinView view) {
		this.view = view;
	}
}
