package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.webkit.WebSettings;

import com.evsalin.sdk.lib.and.offers.EvsalinWallet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by the SDK: logging, device facts, the values kept for requests, and HTTP.
 */
public class EvsalinUtil {
	private static final String TAG = "Evsalin";

	/** The WebView user agent, sent with the ad requests. */
	static String userAgent = "";
	/** The partner id sent with the ad requests. */
	static String partnerId = "";
	/** The last known location, empty when unknown or not permitted. */
	static String coordinates = "";

	public static void logMessage(String tag, int level, String message) {
		Log.println(level, tag == null ? TAG : tag, String.valueOf(message));
	}

	public static void setUA(Activity activity) {
		try {
			userAgent = WebSettings.getDefaultUserAgent(activity);
		} catch (Exception e) {
			logMessage(null, Log.DEBUG, "No user agent: " + e);
		}
	}

	public static void refreshCoordinates(Context ctx) {
		if (!checkPermissionGranted("android.permission.ACCESS_FINE_LOCATION", ctx)
				&& !checkPermissionGranted("android.permission.ACCESS_COARSE_LOCATION", ctx)) {
			return;
		}
		try {
			LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					coordinates = location.getLatitude() + "," + location.getLongitude();
					return;
				}
			}
		} catch (SecurityException e) {
			logMessage(null, Log.DEBUG, "No location: " + e);
		}
	}

	@SuppressWarnings("deprecation")
	public static void overrideGetSize(Display display, Point point) {
		display.getSize(point);
	}

	public static boolean checkPermissionGranted(String permission, Context ctx) {
		return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** True when the host app's manifest declares EvsalinVideoActivity. */
	public static boolean checkForVideoActDeclaration(Context ctx) {
		try {
			ctx.getPackageManager().getActivityInfo(new ComponentName(ctx, EvsalinVideoActivity.class), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Keeps the partner id sent with requests; an empty id is refused. */
	public static boolean bSetPartnerID(String id) {
		if (id == null || id.trim().length() == 0) {
			return false;
		}
		partnerId = id.trim();
		return true;
	}

	public static String getAndroidID(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** "wifi", "cell", "offline" or "unknown". */
	public static String getNetwork(Context ctx) {
		return EvsalinWallet.getNetworkType(ctx);
	}

	/** Opens a GET request; the caller closes the stream. */
	static InputStream openStream(String url, int timeoutSeconds) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeoutSeconds * 1000);
		connection.setReadTimeout(timeoutSeconds * 1000);
		return connection.getInputStream();
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** The body of a GET request, "" when it has none. */
	public static String httpGet(String url, int timeoutSeconds) throws IOException {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(openStream(url, timeoutSeconds), body);
		return body.toString("UTF-8");
	}
}
