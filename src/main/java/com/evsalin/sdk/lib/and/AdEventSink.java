package com.evsalin.sdk.lib.and;

/**
 * Where a renderer's ad events go; EventSink is the same type under its other name.
 */
public interface AdEventSink {
}
