package com.evsalin.sdk.lib.and;

/**
 * The view's sink for its renderers' ad events (see AdEventSink).
 */
public interface EventSink extends AdEventSink {
}
