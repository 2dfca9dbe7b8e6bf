/*
 * Holds one ad parsed from the server's JSON. Each field is read once in the constructor, and a
 * missing key gives that field's default. The owning view is kept for click and impression
 * tracking. The tracking object maps event names to URL lists, which getTracking reads on demand.
 * The is* checks compare the render type case-insensitively, and any type outside the built-in
 * list is treated as a custom adapter.
 */
package com.evsalin.sdk.lib.and;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad the server sent, built from its JSON answer.
 */
public class EvsalinAd {
	/** The render types the SDK draws itself; any other names a custom adapter's network. */
	private static final List<String> OWN_RENDER_TYPES = Arrays.asList("text", "banner", "richmedia", "native",
			"linkad", "vastvideo", "na");

	final EvsalinView view;
	private final String renderType;
	private final String adnetwork;
	private final String bannerUrl;
	private final String clickUrl;
	private final String adText;
	private final String title;
	private final String markup;
	private final int bannerRefreshRate;
	private final int interstitialAdFreq;
	private final int interstitialAddelay;
	private final int walletType;
	private final boolean stopFetching;
	private final boolean video_skippable;
	private final boolean video_autoclose;
	private final int video_skip_time;
	/** The video plays only from its cache file, downloaded first when absent. */
	boolean precacheVideo;
	/** The video is saved to its cache file. */
	boolean cacheVideo;
	private final JSONObject tracking;
	ArrayList adReadyTracking;
	/** The view or adapter that shows this ad. */
	public EvsalinListener adRenderer = null;
	boolean thirdPartyFailed = false;

	EvsalinAd(EvsalinView view, JSONObject json) {
		this.view = view;
		renderType = json.optString("rendertype", "");
		adnetwork = json.optString("adnetwork", "");
		bannerUrl = json.optString("bannerurl", "");
		clickUrl = json.optString("clickurl", "");
		adText = json.optString("adtext", "");
		title = json.optString("title", "");
		markup = json.optString("markup", "");
		// Missing numbers fall back to defaults: the refresh rate to 45, and the interstitial
		// frequency, delay, wallet type and skip time to 0.
		bannerRefreshRate = json.optInt("refresh", 45);
		interstitialAdFreq = json.optInt("ifreq", 0);
		interstitialAddelay = json.optInt("idelay", 0);
		walletType = json.optInt("wallettype", 0);
		stopFetching = json.optBoolean("stopfetch", false);
		video_skippable = json.optBoolean("skippable", false);
		video_autoclose = json.optBoolean("autoclose", false);
		video_skip_time = json.optInt("skiptime", 0);
		precacheVideo = json.optBoolean("precache", false);
		cacheVideo = json.optBoolean("cache", false);
		JSONObject trackingJson = json.optJSONObject("tracking");
		// An absent tracking entry, or one that is not an object, becomes an empty object. That
		// way getTracking needs no null check and yields empty lists.
		tracking = trackingJson != null ? trackingJson : new JSONObject();
		// The ready URLs are taken once, at construction. Other events are looked up through
		// getTracking each time.
		adReadyTracking = getTracking("ready");
	}

	/** The tracking URLs of an event: impression, click, ready or a video event. */
	public ArrayList getTracking(String event) {
		final ArrayList urls = new ArrayList();
		final JSONArray list = tracking.optJSONArray(event);
		// The null check in the loop condition covers an event with no array and returns an empty
		// list. For example, {"click":["a","b"]} gives [a, b] for click and [] for impression.
		for (int i = 0; list != null && i < list.length(); i++) {
			urls.add(list.optString(i));
		}
		return urls;
	}

	/** Sends the click tracking and opens the click URL. */
	public void handleClick() {
		view.sendClickTrack(this);
		// The click is tracked even when there is no click URL; only a non-empty URL starts an
		// activity. NEW_TASK lets the start work from a context that is not an activity.
		if (clickUrl.length() > 0) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.hostContext.startActivity(intent);
		}
	}

	public boolean isVideo() {
		return renderType.equalsIgnoreCase("vastvideo");
	}

	public boolean isRichMedia() {
		return renderType.equalsIgnoreCase("richmedia");
	}

	public boolean isNativeAd() {
		return renderType.equalsIgnoreCase("native");
	}

	public boolean isLoaddableViaMarkup() {
		return markup.length() > 0;
	}

	public boolean isCustomAdapter() {
		// Lower-cases the type before the lookup because the list holds lower-case names. "Banner"
		// counts as built-in, "somenet" as a custom adapter, and an empty render type also counts
		// as custom.
		return !OWN_RENDER_TYPES.contains(renderType.toLowerCase());
	}

	public String getRenderType() {
		return renderType;
	}

	public String getAdnetwork() {
		return adnetwork;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getAdText() {
		return adText;
	}

	public String getTitle() {
		return title;
	}

	public String getMarkup() {
		return markup;
	}

	public int getBannerRefreshRate() {
		return bannerRefreshRate;
	}

	public int getInterstitialAdFreq() {
		return interstitialAdFreq;
	}

	public int getInterstitialAddelay() {
		return interstitialAddelay;
	}

	public int getWalletType() {
		return walletType;
	}

	public boolean shouldStopFetching() {
		return stopFetching;
	}

	public boolean isVideo_skippable() {
		return video_skippable;
	}

	public boolean isVideo_autoclose() {
		return video_autoclose;
	}

	public int getVideo_skip_time() {
		return video_skip_time;
	}
}
