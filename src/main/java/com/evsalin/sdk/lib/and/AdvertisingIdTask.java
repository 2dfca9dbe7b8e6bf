package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.util.Log;

/**
 * Reads the advertising id through Play Services' AdvertisingIdClient, which is optional at run
 * time and so is reached by reflection.
 */
class AdvertisingIdTask implements Runnable {

	final EvsalinView view;

	AdvertisingIdTask(EvsalinView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			final Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
					.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, view.getContext());
			final String id = (String) info.getClass().getMethod("getId").invoke(info);
			if (id != null) {
				EvsalinConstants.GOOGLE_ADVERTISING_ID = id;
			}
		} catch (Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "No advertising id: " + e);
		}
	}
}
