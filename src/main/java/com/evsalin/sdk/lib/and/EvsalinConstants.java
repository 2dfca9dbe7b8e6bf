package com.evsalin.sdk.lib.and;

/**
 * The SDK's settings.
 */
public class EvsalinConstants {
	/** The ad server (ads, creatives, tracking and the wallet); set it before the first request. */
	public static String AD_SERVER_URL = "http://localhost:8080";

	/** The device's advertising id, once AdvertisingIdTask has read it. */
	public static String GOOGLE_ADVERTISING_ID = "";
}
