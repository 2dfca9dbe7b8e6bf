/*
 * Covers ads shown over the host activity: the dialog interstitial and its three ways to close,
 * the frequency cap and delay, link ads in EvsalinActivity, rich media, native ads, fallback from
 * a network without an adapter to one found by name, and lifecycle forwarding to the renderer. The
 * helpers fetch until ready and show the dialog. An after-hook clears the statics that the link
 * and interstitial paths set.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsalin.sdk.lib.and.adapters.DemonetAdapter;
import com.evsalin.sdk.lib.and.richmedia.EvsalinMraidView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InterstitialAdTest extends AdTestBase {

	/** An interstitial of the given kind, fetched until the publisher heard it is ready. */
	EvsalinView ready(int adType, String kind) throws Exception {
		// This waits for the publisher's ready callback, not for the view to become visible.
		final EvsalinView view = fetch(adType, kind);
		waitToHear("ready");
		return view;
	}

	/** Shows the view's interstitial and returns the dialog showing it. */
	static InterstitialDialog show(EvsalinView view) {
		view.showInterstitial();
		// getLatestDialog returns the last dialog created. The cast fails if showInterstitial
		// opened any other dialog class.
		final InterstitialDialog dialog = (InterstitialDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@After
	public void forgetLinkActivity() {
		// Both are static and would otherwise carry into the next test in the same JVM.
		EvsalinView.sInterstitialListener = null;
		EvsalinActivity.setEvsalinView(null);
	}

	void waitForCount(final String event, final int n) throws Exception {
		// Server counts arrive later than the calls that cause them, so they are polled.
		waitFor(() -> server.count(event) == n);
	}

	@Test
	public void interstitialShowsFullScreenWithCloseButtonAndTracksImpressionAndClick() throws Exception {
		final EvsalinView view = ready(2, null);
		final InterstitialDialog dialog = show(view);
		final ViewGroup frame = dialog.contentFrame;
		assertTrue(frame.getChildAt(0) instanceof ImageAdView);
		// The close button layout is added last, so it sits above the ad in the frame.
		assertSame(view.closeButtonLayout, frame.getChildAt(frame.getChildCount() - 1));
		final ImageButton close = (ImageButton) view.closeButtonLayout.getChildAt(0);
		final StateListDrawable states = (StateListDrawable) close.getDrawable();
		// The button's StateListDrawable holds two states, normal and pressed, and each must hold
		// a decoded bitmap.
		for (int i = 0; i < 2; i++) {
			assertNotNull(((BitmapDrawable) states.getStateDrawable(i)).getBitmap());
		}
		waitForCount("impression", 1);

		// A click anywhere on the frame counts as an ad click: it is tracked once and opens the
		// click URL with ACTION_VIEW.
		frame.performClick();
		waitForCount("click", 1);
		final Intent click = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals(server.url() + "/click?ad=i1", click.getDataString());
	}

	@Test
	public void closeButtonBackKeyAndDismissEachCloseTheAdOnce() throws Exception {
		final EvsalinView view = fetch(2, null);
		// Three ways to close the same view. Every round after the first fetches a new ad before
		// showing it.
		final Runnable[] closers = {
			() -> view.closeButtonLayout.getChildAt(0).performClick(),
			() -> ((InterstitialDialog) ShadowDialog.getLatestDialog()).onBackPressed(),
			() -> ShadowDialog.getLatestDialog().dismiss() };
		for (int i = 0; i < closers.length; i++) {
			if (i > 0) {
				view.startfetch();
			}
			waitToHear("ready");
			heard.clear();
			final InterstitialDialog dialog = show(view);
			closers[i].run();
			shadowOf(Looper.getMainLooper()).idle(); // the dismiss listener runs after a looper turn
			// Whichever way it closes, the publisher hears completed exactly once, and the dialog
			// is no longer showing.
			assertEquals("[completed]", heard.toString());
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void frequencyCapAndDelayHoldBackShows() throws Exception {
		final EvsalinView view = ready(2, "capped");
		final StringBuilder shown = new StringBuilder();
		// Calls alternate between the two showInterstitial overloads, so both must obey the same
		// limits. Each call's latest dialog is dismissed.
		for (int call = 1; call <= 5; call++) {
			if (call == 4) {
				// Sleeping before call 4 rather than call 5 keeps call 4 held by the cap while
				// call 5 is past the delay, so the two rules show separately.
				Thread.sleep(2100);
			}
			if (call % 2 == 0) {
				view.showInterstitial(activity);
			} else {
				view.showInterstitial();
			}
			final Dialog latest = ShadowDialog.getLatestDialog();
			shown.append(latest.isShowing() ? 'S' : '-');
			latest.dismiss();
		}
		// ifreq 2: every second call is held; idelay 2 s: call 3 comes too early
		assertEquals("S---S", shown.toString());
	}

	@Test
	public void linkAdOpensItsUrlInEvsalinActivityWhichCloseOrBackEnds() throws Exception {
		// The view has already shown and closed one dialog ad, and it now fetches link ads.
		final EvsalinView view = afterDialogAd("linkad");
		for (int round = 0; round < 2; round++) {
			if (round > 0) {
				view.startfetch();
			}
			waitToHear("ready");
			view.showInterstitial();
			final Intent intent = shadowOf(activity).getNextStartedActivity();
			// A link ad starts EvsalinActivity with the creative page as its data instead of
			// opening a dialog.
			assertEquals(EvsalinActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(server.url() + "/creative/page.html", intent.getDataString());
			// Robolectric only records the intent, so the activity is built from it by hand.
			final EvsalinActivity link = Robolectric.buildActivity(EvsalinActivity.class, intent).setup().get();
			final FrameLayout root = (FrameLayout) link.findViewById(android.R.id.content);
			final ViewGroup content = (ViewGroup) root.getChildAt(0);
			// The content layout holds the WebView first, then a container whose first child is
			// the close button.
			final WebView web = (WebView) content.getChildAt(0);
			assertEquals(intent.getDataString(), shadowOf(web).getLastLoadedUrl());
			final View close = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
			heard.clear();
			// Round 0 closes with the button and round 1 with back. Each must report completed
			// once and finish the activity.
			if (round == 0) {
				close.performClick();
			} else {
				link.onBackPressed();
			}
			assertEquals("[completed]", heard.toString());
			assertTrue(link.isFinishing());
		}
	}

	@Test
	public void richMediaLoadsMarkupShowsInInterstitialAndIsDestroyedOnClose() throws Exception {
		final EvsalinView view = ready(2, "richmedia");
		// Before showing, the rich media renderer is already both the view's child and the ad's
		// renderer, and its markup is already loaded.
		final EvsalinMraidView mraid = (EvsalinMraidView) view.getChildAt(0);
		assertSame(mraid, view.currentAd.adRenderer);
		assertTrue(shadowOf(mraid).getLastLoadDataWithBaseURL().data.contains("Rich media ad"));
		final InterstitialDialog dialog = show(view);
		// Showing moves that same WebView into the dialog's frame; no new one is created.
		assertSame(mraid, dialog.contentFrame.getChildAt(0));
		view.closeButtonLayout.getChildAt(0).performClick();
		// Closing destroys the WebView.
		assertTrue(shadowOf(mraid).wasDestroyCalled());
		assertTrue(heard.contains("completed"));
	}

	@Test
	public void nativeAdGivesItsContentAndReportsClickAndImpression() throws Exception {
		final EvsalinView view = fetch(3, null);
		// Before any reply, getNativeAd already returns an object rather than null.
		assertEquals("", view.getNativeAd().getTitle());
		waitToHear("ready");
		final EvsalinNativeAd ad = view.getNativeAd();
		assertEquals("Evsalin native ad", ad.getTitle());
		assertEquals("A native ad from the stub server", ad.getText());
		assertEquals(server.url() + "/creative/banner.png", ad.getImageUrl());
		assertEquals(server.url() + "/click?ad=n1", ad.getClickUrl());
		// Each report reaches the server once, and reportClick also opens the click URL.
		ad.reportImpression();
		ad.reportClick();
		waitForCount("impression", 1);
		waitForCount("click", 1);
		assertEquals(ad.getClickUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void thirdPartyFallsBackFromMissingAdapterToDemonetWhichShowsTheInterstitial() throws Exception {
		final EvsalinView view = ready(2, "thirdparty");
		// The first reply leads to a second request, which names the failed network in fn and fc.
		assertEquals(2, server.adRequests());
		assertEquals("_admob", server.lastAdRequest().get("fn"));
		assertEquals("admob_x_0", server.lastAdRequest().get("fc"));
		// The second network resolves by name to DemonetAdapter.
		assertTrue(view.currentAd.adRenderer instanceof DemonetAdapter);
		waitForCount("ready", 1);
		view.showInterstitial();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The adapter shows a plain Dialog of its own, not an InterstitialDialog.
		assertFalse(dialog instanceof InterstitialDialog);
		assertTrue(dialog.isShowing());
		final ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		assertEquals("Demonet stand-in ad", ((TextView) content.getChildAt(0)).getText().toString());
		waitForCount("impression", 1);
		// Dismissing it and turning the looper still brings completed to the publisher.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.contains("completed"));
	}

	@Test
	public void lifecycleEventsReachTheRendererAndDestroyEndsTheView() throws Exception {
		final EvsalinView view = fetch(2, null);
		// With no ad yet, the pause event is ignored instead of failing.
		view.onAdmEventPause(); // no ad yet: ignored
		waitToHear("ready");
		waitFor(() -> view.getVisibility() == View.VISIBLE);
		final StringBuilder events = new StringBuilder();
		// Replacing the renderer with a recorder shows which lifecycle calls the view forwards.
		view.currentAd.adRenderer = new EvsalinListener() {
			public void onAdmCreate() { events.append("create "); }
			public void onAdmStart() { events.append("start "); }
			public void onAdmResume() { events.append("resume "); }
			public void onAdmPause() { events.append("pause "); }
			public void onAdmStop() { events.append("stop "); }
			public void onAdmDestroy() { events.append("destroy"); }
			public void onAdmBackPressed() { events.append("back "); }
			public boolean showinterstitial() { return false; }
			public void vEvsalinCleanup() { events.append("cleanup "); }
		};
		view.onAdmEventStart();
		view.onAdmEventResume();
		view.onAdmEventBackPressed();
		view.onAdmEventPause();
		view.onAdmEventStop();
		view.onAdmEventDestroy();
		// Each event is forwarded once, in order, and cleanup is not among them. Destroy also
		// hides the view and removes its children.
		assertEquals("start resume back pause stop destroy", events.toString());
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(0, view.getChildCount());
	}
}
