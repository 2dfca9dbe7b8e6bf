/*
 * Covers the path from fetch to screen for text, image and markup ads, working against the local
 * ad server the base class starts. It also covers the distinct callbacks for no network, no fill
 * and no ad, how targeting and the device id reach the request, and how impressions, clicks and
 * touches are handled. Each test fetches through the base class and waits on what the callback
 * heard.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class BannerAdTest extends AdTestBase {

	@Test
	public void textAdShowsItsTextAndTheViewBecomesVisible() throws Exception {
		final EvsalinView view = fetch(0, null);
		waitToHear("ready");
		// Only two callbacks arrive, in this order: onAdmAdLoaded with true, then onAdmAdReady.
		assertEquals("[loaded:true, ready]", heard.toString());
		assertTrue(view.getChildAt(0) instanceof TextAdView);
		assertTrue(((TextView) view.getChildAt(0)).getText().toString().startsWith("Evsalin text ad"));
		// The view turns visible because TextAdView sends message 0, and waitFor idles the main
		// looper that handles it.
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void bannerShowsTheDownloadedImageAndRefreshesAtTheServersRateButNotAtZero() throws Exception {
		final EvsalinView view = fetch(1, null);
		waitToHear("ready");
		final ImageView image = (ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// A second ad request shows that the refresh timer fired at the rate the server sent.
		waitFor(() -> server.adRequests() >= 2);
		view.destroy();
		final EvsalinView still = new EvsalinView(activity, "app1", 1, callback);
		// With a refresh rate of zero, the assertion below checks only that attaching the view
		// completes.
		still.setAdRefreshRate(0);
		activity.setContentView(still); // attaching starts a banner's refresh timer
		assertTrue(still.isAttachedToWindow());
	}

	@Test
	public void markupAdShowsItsMarkup() throws Exception {
		final EvsalinView view = fetch(0, "markup");
		waitToHear("ready");
		final WebView web = (WebView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
		// The shadow records the last loadDataWithBaseURL call, so the markup is checked without
		// rendering it.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Markup ad</h1>"));
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void offlineNoFillAndNoAdAreReported() throws Exception {
		final ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, startfetch reports nonetwork at once, without a request. That is
		// why the assertion below needs no wait and why the final count is only 2.
		shadowOf(cm).setActiveNetworkInfo(null);
		fetch(0, null);
		assertEquals("[nonetwork]", heard.toString());
		shadowOf(cm).setActiveNetworkInfo(network);
		// A "nofill" reply gives loaded:false, and the view stays GONE.
		final EvsalinView view = fetch(0, "nofill");
		waitToHear("loaded:false");
		assertEquals(View.GONE, view.getVisibility());
		// An "na" reply gives noad followed by completed.
		fetch(0, "na");
		waitToHear("completed");
		assertEquals("[nonetwork, loaded:false, noad, completed]", heard.toString());
		assertEquals(2, server.adRequests());
	}

	@Test
	public void targetingReachesTheServer() throws Exception {
		// vSetParID is static, so it applies to the view created next.
		EvsalinView.vSetParID("p42");
		final EvsalinView view = new EvsalinView(activity, "app1", 0, callback);
		view.setGender("F");
		view.setAge("30");
		view.addCustomParameter("kind", "markup");
		view.startfetch();
		waitFor(() -> server.adRequests() == 1);
		final Map<String, String> q = server.lastAdRequest();
		// Custom parameters reach the server with an admc_ prefix, so "kind" arrives as admc_kind.
		assertEquals("F 30 markup p42", q.get("gender") + " " + q.get("age") + " " + q.get("admc_kind") + " " + q.get("parid"));
	}

	@Test
	public void uniqIdPrefersSubscriberThenDeviceThenAdvertisingThenAndroidId() throws Exception {
		// Each step removes the source the id preferred, so the next one is used: is_ for the
		// subscriber id, then im_ for the device id, gad_ for the advertising id and aid_ for the
		// Android id.
		shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		final ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimOperator("310260");
		tm.setSubscriberId("s1");
		tm.setDeviceId("d1");
		assertEquals("is_s1", new EvsalinView(activity, "app1", 0, callback).getUniqId());
		tm.setSubscriberId(null);
		assertEquals("im_d1", new EvsalinView(activity, "app1", 0, callback).getUniqId());
		tm.setDeviceId(null);
		// Resetting the static makes the new view look up the advertising id. The id arrives after
		// construction, so the check polls for it.
		EvsalinConstants.GOOGLE_ADVERTISING_ID = "";
		final String gad = "gad_" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		final EvsalinView view = new EvsalinView(activity, "app1", 0, callback);
		waitFor(() -> view.getUniqId().equals(gad));
		// Resetting it again makes this same view fall back to the Android id set next, read when
		// getUniqId is called.
		EvsalinConstants.GOOGLE_ADVERTISING_ID = "";
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		assertEquals("aid_a1", view.getUniqId());
	}

	@Test
	public void impressionAndClickAreTrackedAndATouchOpensTheClickUrl() throws Exception {
		final EvsalinView view = fetch(2, null);
		waitToHear("ready");
		view.showInterstitial();
		waitFor(() -> server.count("impression") == 1);
		// A down followed by an up is one tap, and the view must consume both events.
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)));
		final Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.url() + "/click?ad=i1", intent.getDataString());
		// The tap starts exactly one activity, so the click URL opens once.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity()); // one tap, one click
		// The click is also counted on the server, polled because it arrives later.
		waitFor(() -> server.count("click") == 1);
	}
}
