/*
 * Covers video ads played in the view when EvsalinVideoActivity is not declared, and played full
 * screen in that activity when it is. The tests cover streaming versus cache-file sources,
 * downloading before ready, saving a streamed file, tracking events, pause and resume, autoclose,
 * the skip time for the close button, scaling, and failover after a failed download. The media
 * player is faked with a 2000 ms duration. Reflection resets statics around each test.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public class VideoAdTest extends AdTestBase {
	/**
	 * The default locale is captured so the after-hook can restore it after playToTheEnd switches
	 * it.
	 */
	private static final Locale LOCALE = Locale.getDefault();
	/**
	 * The last activity built by show, cleaned up after the test.
	 */
	private EvsalinVideoActivity shown;

	@Before
	public void playableVideos() throws Exception {
		// Every data source becomes a 2000 ms media with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		setStatic(FileCacheManager.class, "instance", null); // its folder belongs to the test's app
	}

	@After
	public void resetStatics() throws Exception {
		Locale.setDefault(LOCALE);
		// This static flag is reset so an in-view outcome cannot carry into later tests.
		setStatic(EvsalinView.class, "videoActivityDeclared", true);
		EvsalinView.sInterstitialListener = null;
		EvsalinView.sVideoListener = null;
		if (shown != null) {
			shown.vEvsalinCleanup(); // its tracker would report a later test's ad, on failure
		}
		// Clears the ads handed to the activity through its static setter.
		EvsalinVideoActivity.setAds(null, null);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void inViewVideoStreamsJoinsTheViewPlaysOnTheSurfaceAndPausesAndResumes() throws Exception {
		final EvsalinView view = fetchInView("video");
		waitToHear("ready");
		final EvsalinVideoView video = (EvsalinVideoView) view.getChildAt(0);
		// Without the activity declared, ad type 2 plays inside the view, and an uncached video
		// streams from its URL.
		assertEquals(DataSource.toDataSource(videoUrl()), shadowOf(video.mediaPlayer).getDataSource());
		assertFalse(video.isPlaying());
		final TextView caption = child(video, TextView.class);
		assertEquals(View.INVISIBLE, caption.getVisibility());
		assertEquals(18f, caption.getTextSize(), 0); // 9 dp at density 2
		final SurfaceView surface = child(video, SurfaceView.class);
		// The player starts only once the surface exists: it is not playing before this call, and
		// the caption turns visible after it.
		play(surface);
		assertTrue(video.isPlaying());
		assertEquals(View.VISIBLE, caption.getVisibility());
		surface.layout(0, 0, 1000, 500); // the video fits 1.11 times across but 1.02 times down
		video.onVideoSizeChanged(video.mediaPlayer, 900, 490);
		// Scaling uses the smaller factor, the vertical one: 500 / 490 is about 1.02, so the
		// height fills 500.
		assertEquals(500, surface.getLayoutParams().height);
		// Measuring again at the same size keeps that height, so onMeasure does not undo the
		// scaling.
		video.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
		assertEquals(500, surface.getLayoutParams().height);
		assertEquals(View.VISIBLE, view.getVisibility());
		// 100 ms into playback, the start event reaches the server.
		step(100, "start");
		// Pausing shows the controls and resuming hides them. Each toggle sends one event.
		video.playPauseButton.performClick();
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, video.controlsContainer.getVisibility());
		video.playPauseButton.performClick();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, video.controlsContainer.getVisibility());
		waitFor(() -> server.count("pause") == 1 && server.count("resume") == 1);
		assertFalse(cacheFile().exists()); // the ad says not to cache it
		// Idling 2 s runs past the end of the 2000 ms video.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(video.isPlaying()); // at the end, but without autoclose it stays
		assertSame(video, view.getChildAt(0));
		assertFalse(heard.contains("completed"));
		view.destroy();
	}

	@Test
	public void inViewCachedVideoPlaysFromTheCacheFileAndIsDownloadedFirstWhenMissing() throws Exception {
		// A one-byte file already at the cache path counts as cached. Ready comes without a
		// download, and the file keeps its length of 1.
		Files.write(cacheFile().toPath(), new byte[] {7});
		EvsalinView view = fetchInView("videocache");
		waitToHear("ready"); // at once: no download
		assertEquals(1, cacheFile().length());
		EvsalinVideoView video = (EvsalinVideoView) view.getChildAt(0);
		assertEquals(DataSource.toDataSource(cacheFile().getAbsolutePath()), shadowOf(video.mediaPlayer).getDataSource());
		view.destroy();

		// Once the file is deleted, the whole creative is downloaded before ready, and playback
		// uses the file.
		assertTrue(cacheFile().delete());
		heard.clear();
		view = fetchInView("videocache");
		waitToHear("ready");
		assertEquals(creativeSize(), cacheFile().length());
		video = (EvsalinVideoView) view.getChildAt(0);
		assertEquals(DataSource.toDataSource(cacheFile().getAbsolutePath()), shadowOf(video.mediaPlayer).getDataSource());
		play(child(video, SurfaceView.class));
		assertTrue(video.isPlaying());
		view.destroy();
	}

	@Test
	public void inViewStreamedVideoIsSavedToTheCacheWhenTheAdSaysSo() throws Exception {
		final EvsalinView view = fetchInView("videosave");
		waitToHear("ready");
		final EvsalinVideoView video = (EvsalinVideoView) view.getChildAt(0);
		assertEquals(DataSource.toDataSource(videoUrl()), shadowOf(video.mediaPlayer).getDataSource());
		// "videosave" streams from the URL while the file is saved, so the file size is polled
		// until it matches the creative.
		waitFor(() -> cacheFile().length() == creativeSize());
		view.destroy();
	}

	@Test
	public void inViewVideoReportsEachEventOnceAndClosesItselfAtTheEndWhenAutoclose() throws Exception {
		final EvsalinView view = fetchInView("videoauto");
		waitToHear("ready");
		final EvsalinVideoView video = (EvsalinVideoView) view.getChildAt(0);
		play(child(video, SurfaceView.class));
		// With autoclose, the end removes the video from the view, releases its player and marks
		// it finished.
		playToTheEnd();
		waitToHear("completed");
		assertEquals(0, view.getChildCount());
		assertNull(video.mediaPlayer);
		assertTrue(video.finished);
	}

	@Test
	public void clickOnVideoIsAnAdClickAndPauseEventPausesAndShowsControls() throws Exception {
		final EvsalinView view = fetchInView("video");
		waitToHear("ready");
		final EvsalinVideoView video = (EvsalinVideoView) view.getChildAt(0);
		final SurfaceView surface = child(video, SurfaceView.class);
		play(surface);
		// A tap on the surface is an ad click: it is tracked and opens an ACTION_VIEW.
		surface.performClick();
		waitFor(() -> server.count("click") == 1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// A pause from the host pauses playback and shows the controls.
		view.onAdmEventPause();
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, video.controlsContainer.getVisibility());
		view.destroy();
		// Destroy releases the player and marks the video finished.
		assertNull(video.mediaPlayer);
		assertTrue(video.finished);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void fullScreenVideoPlaysInTheActivityShowsCloseAfterSkipTimeAndBackClosesIt() throws Exception {
		final EvsalinView view = afterDialogAd("video");
		waitToHear("ready");
		assertFalse(cacheFile().exists());
		// With the activity declared, the same kind plays full screen and streams, since nothing
		// is cached.
		final EvsalinVideoActivity act = show(view);
		assertEquals(View.VISIBLE, act.playPauseButton.getVisibility());
		assertEquals(View.VISIBLE, act.controlsLayout.getVisibility());
		assertEquals(DataSource.toDataSource(videoUrl()), shadowOf(act.videoPlayer).getDataSource());
		// The caption sits beside the surface in its container, at 18 px for xhdpi.
		assertEquals(18f, child((ViewGroup) act.videoSurface.getParent(), TextView.class).getTextSize(), 0);
		play(act.videoSurface);
		assertTrue(act.isPlaying());
		act.videoSurface.layout(0, 0, 1000, 500); // the video fits 1.11 times across but 1.02 times down
		act.onVideoSizeChanged(act.videoPlayer, 900, 490);
		assertEquals(500, act.videoSurface.getLayoutParams().height);
		// The close button is not attached at the start of playback.
		assertNull(view.closeButtonLayout.getParent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(view.closeButtonLayout.getParent()); // the skip time is 1 s
		// At 1000 ms in total, the close button joins the activity's root layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		final ViewGroup root = act.rootLayout;
		assertSame(root, view.closeButtonLayout.getParent());
		waitFor(() -> server.count("start") == 1);
		act.playPauseButton.performClick();
		assertFalse(act.isPlaying());
		act.playPauseButton.performClick();
		assertTrue(act.isPlaying());
		waitFor(() -> server.count("pause") == 1 && server.count("resume") == 1);
		// Back after the skip time finishes the activity, reports completed, releases the player
		// and marks it completed.
		act.onBackPressed();
		assertTrue(heard.contains("completed"));
		assertTrue(act.isFinishing());
		assertNull(act.videoPlayer);
		assertTrue(act.isCompleted);
	}

	@Test
	public void fullScreenCachedVideoIsDownloadedBeforeReadyAndPlaysFromTheFile() throws Exception {
		final EvsalinView view = fetch(2, "videocache");
		waitToHear("ready");
		// The download is complete before ready is heard.
		assertEquals(creativeSize(), cacheFile().length());
		final EvsalinVideoActivity act = show(view);
		assertEquals(DataSource.toDataSource(cacheFile().getAbsolutePath()), shadowOf(act.videoPlayer).getDataSource());
		play(act.videoSurface);
		assertTrue(act.isPlaying());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void fullScreenVideoReportsEachEventOnceAndAutocloseFinishesItBackCannotSkip() throws Exception {
		final EvsalinView view = fetch(2, "videoauto");
		waitToHear("ready");
		final EvsalinVideoActivity act = show(view);
		play(act.videoSurface);
		// Before the skip time, back is ignored and the activity keeps running.
		act.onBackPressed();
		assertFalse(act.isFinishing());
		// At the end, the activity finishes on its own.
		playToTheEnd();
		waitToHear("completed");
		assertTrue(act.isFinishing());
		assertNull(act.videoPlayer);
	}

	@Test
	public void failedVideoDownloadFailsOverToTheNextNetwork() throws Exception {
		fetch(2, "video404");
		waitToHear("loaded:false");
		// The first ad loads. After the failed download, the second reply reports no new ad.
		assertEquals("[loaded:true, loaded:false]", heard.toString());
		assertEquals(2, server.adRequests());
		// fc ends in 3, the code passed to vThirdPartyAdFailed when saving the video fails.
		assertEquals("evsalin_x_3", server.lastAdRequest().get("fc"));
		assertEquals("_evsalin", server.lastAdRequest().get("fn"));
	}

	private EvsalinView fetchInView(String kind) {
		// Removing the activity declaration makes the view play the video itself.
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, EvsalinVideoActivity.class));
		return fetch(2, kind);
	}

	private EvsalinVideoActivity show(EvsalinView view) {
		view.showInterstitial();
		// Robolectric records the started activity, and the activity is built from that intent.
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EvsalinVideoActivity.class.getName(), intent.getComponent().getClassName());
		shown = Robolectric.buildActivity(EvsalinVideoActivity.class, intent).setup().get();
		// The surface sits in a container, and that container's parent is the root layout.
		assertSame(shown.rootLayout, ((View) shown.videoSurface.getParent()).getParent());
		return shown;
	}

	/** The surface appears: the player prepares and starts. */
	private void play(SurfaceView surface) {
		final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder never creates a surface by itself, so each callback's surfaceCreated is
		// called by hand. The looper is then idled so the player prepares and starts.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the 2 s video past its quartiles and end, checking every event is reported once. */
	private void playToTheEnd() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a decimal comma: 1610 ms of 2000 is 80,5 %
		// At 1610 ms, the quartile marks at 500, 1000 and 1500 ms have all passed. The wait is for
		// the last of them.
		step(1610, "thirdquartile");
		// 500 ms more reaches 2110 ms, past the 2000 ms end.
		step(500, "complete");
		for (String ev : new String[] {"impression", "start", "firstquartile", "midpoint", "thirdquartile", "complete"}) {
			// A count of exactly one per event shows that no event repeats.
			assertEquals(ev, 1, server.count(ev));
		}
	}

	private void step(long ms, final String event) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// Polls the server until at least one such event has arrived.
		waitFor(() -> server.count(event) > 0);
	}

	private String videoUrl() {
		return server.url() + "/creative/video.mp4";
	}

	private File cacheFile() {
		// FileCacheManager derives the cache path from the URL, whether or not the file exists.
		return FileCacheManager.getInstance(activity).getFile(videoUrl());
	}

	private static long creativeSize() throws Exception {
		// The size of the creative resource, which a complete download must match.
		return new File(VideoAdTest.class.getResource("/creatives/video.mp4").toURI()).length();
	}

	/**
	 * Returns the first direct child of the class, or null if there is none. Children of children
	 * are not searched.
	 */
	private static <T> T child(ViewGroup group, Class<T> cls) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (cls.isInstance(group.getChildAt(i))) {
				return cls.cast(group.getChildAt(i));
			}
		}
		return null;
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		final Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		// A null target is used because the field is static; setAccessible allows private fields.
		f.set(null, value);
	}
}
