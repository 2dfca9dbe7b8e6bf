/*
 * A plain stand-in for Play Services' AdvertisingIdClient (not served from the registries here),
 * with only what the SDK's AdvertisingIdTask calls. Like the device's id, the app's id is made
 * once and then kept.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
		if (!prefs.contains("id")) {
			prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
		}
		return new Info(prefs.getString("id", ""));
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
