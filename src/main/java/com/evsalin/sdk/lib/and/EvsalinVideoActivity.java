/*
 * Plays a full-screen video ad inside a translucent activity and reports its playback events for
 * tracking. The static setAds must run before the activity starts, because onCreate reads the
 * shared adState to pick a data source and to register itself as the ad's renderer. onCreate,
 * prepareFromUrl or loadVideo sets the player's data source and then stacks a centered
 * SurfaceView, a caption, the play/pause controls and a spinner in a black VideoContainer that
 * fills the root FrameLayout. Once the surface exists, surfaceCreated starts an asynchronous
 * prepare. onPrepared then fits the surface to the video's aspect ratio and starts playback.
 * onCompletion may show an overlay or close the view through viewState, and tracking events go out
 * through notifyEvent.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EvsalinVideoActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback, VideoPlayerControl, EvsalinListener

{
	/**
	 * Tag passed to every EvsalinUtil.logMessage call in this class.
	 */
	private static String logTag = "EvsalinVideoView";

	/**
	 * Stores both objects in static fields, so every instance of this activity shares them, and
	 * the last call wins.
	 */
	public static void setAds(EvsalinView viewstate, EvsalinAd adstate) {

		viewState = viewstate;
		adState = adstate;
	}

	/**
	 * Scales by the display density and rounds to the nearest pixel; at a density of 2.0,
	 * dpToPx(4) gives 8 and dpToPx(9) gives 18.
	 */
	private int dpToPx(float dp) {
		float px = dp * getResources().getDisplayMetrics().density;
		return Math.round(px);
	}

	// FIELDS

	boolean startSent = false;
	/**
	 * impressionSent gates the "resume" event in resume(), and thirdQuartileSent gates the
	 * "complete" event in onCompletion.
	 */
	boolean impressionSent = false;
	boolean firstQuartileSent = false;
	boolean midpointSent = false;
	boolean thirdQuartileSent = false;
	/**
	 * Set by onCompletion and by vEvsalinCleanup; onBackPressed lets a non-skippable ad close once
	 * this is true.
	 */
	boolean isCompleted = false;
	double playbackPercent = 0.0;

	private TextView captionView = null;
	private String captionText = "Click on video to know more";
	private RelativeLayout.LayoutParams captionLayoutParams;
	private ProgressBar progressBar;
	private RelativeLayout.LayoutParams progressLayoutParams;
	private Context context;
	private int defaultWidth = 480;
	private int defaultHeight = 320;
	private RelativeLayout.LayoutParams fullLayoutParams;
	private RelativeLayout.LayoutParams surfaceLayoutParams;

	/**
	 * Content view built in onCreate; the overlay is attached to it, and it is set to null when
	 * the back button closes the view.
	 */
	FrameLayout rootLayout = null;

	/** Container for the video components */
	private VideoContainer videoContainer = null;

	SurfaceView videoSurface;
	CachedVideoPlayer videoPlayer;
	/**
	 * Static, set only through setAds and read by every instance.
	 */
	static EvsalinView viewState;
	static EvsalinAd adState;
	ImageView playPauseButton = null;
	RelativeLayout controlsLayout = null;

	/**
	 * Last size reported to onVideoSizeChanged; stays 0 until a size is known.
	 */
	int videoWidth = 0;
	int videoHeight = 0;

	// EVENT REPORTING

	final void attachContainer() {
		// Adds the container to the root so that it fills it; a failure, such as a null root, is
		// printed and the views stay detached.
		try {
			// FrameLayout params because the parent is a FrameLayout; this local hides the
			// RelativeLayout field of the same name.
			FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			rootLayout.addView(videoContainer, fullLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void notifyEvent(String event) {
		// Looks up the tracking data for the event name on the ad and hands it to the view; any
		// exception, including a null viewState or adState, is swallowed, so tracking never stops
		// playback.
		try {
			viewState.vSendTracking(adState.getTracking(event), event);
		} catch (Exception e) {
		}
	}

	private void setControlsVisible(boolean flag) {

		try {
			// The controls box and its button are always shown or hidden together.
			if (flag) {

				controlsLayout.setVisibility(View.VISIBLE);
				playPauseButton.setVisibility(View.VISIBLE);
			} else {
				controlsLayout.setVisibility(View.GONE);
				playPauseButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	double roundTo2Decimals(double val) {
		// Formats to at most two decimals and parses the text back; Locale.US keeps the separator
		// a period so Double.valueOf can read it, e.g. 3.14159 becomes "3.14" and then 3.14.
		DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(df2.format(val));
	}

	private void showOverlaySafe() {

		// Keeps a failing overlay listener from breaking onPrepared or onCompletion.
		try {
			showOverlay();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// VIEW LIFECYCLE CALLBACKS

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, which runs a few lines below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		rootLayout = new FrameLayout(this);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		setContentView(rootLayout);

		context = getApplicationContext();
		impressionSent = false;
		midpointSent = false;
		thirdQuartileSent = false;

		fullLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// FOR SURFACE

		surfaceLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoContainer = new VideoContainer(this, context);
		videoContainer.setBackgroundColor(Color.BLACK);
		videoContainer.setLayoutParams(fullLayoutParams);

		// The surface is centered, so any space the fitted video leaves shows the container's
		// black background.
		surfaceLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		progressLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The caption starts invisible and is shown in onPrepared once playback starts; it sits on
		// a partially transparent black band.
		captionView = new TextView(context);
		captionView.setGravity(Gravity.CENTER_HORIZONTAL);
		captionView.setPadding(0, dpToPx(4), 0, dpToPx(4));
		captionView.setBackgroundColor(Color.parseColor("#9c000000"));
		captionView.setTextColor(Color.parseColor("#F7FE2E"));
		captionView.setText(captionText);
		captionView.setVisibility(View.INVISIBLE);
		captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(9));

		// Each new instance replaces the static interstitial listener on EvsalinView with a
		// CloseTask for itself.
		EvsalinView.sInterstitialListener = new CloseTask(this);
		videoSurface = new SurfaceView(context);

		videoSurface.setOnClickListener(new SurfaceClickListener(adState));
		videoSurface.setLayoutParams(surfaceLayoutParams);

		captionLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		captionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		captionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		captionLayoutParams.setMargins(0, dpToPx(4), 0, 0);
		captionView.setLayoutParams(captionLayoutParams);
		videoContainer.setLayoutParams(fullLayoutParams);

		EvsalinUtil.logMessage(logTag, Log.DEBUG, "showVideo()");

		// The callback fires once the surface is attached and laid out, after the data source has
		// been set on each path below, so surfaceCreated can prepare right away.
		videoSurface.getHolder().addCallback(this);

		videoPlayer = new CachedVideoPlayer(context, null, null, null, null,
				true);

		try {
			adState.adRenderer = this;

			// With precaching, a cached file is played by path and the UI is built at once; if the
			// file is missing, a download starts with this activity as callback and no views are
			// added here. Without precaching, prepareFromUrl decides.
			if (adState.precacheVideo) {
				File downFile = FileCacheManager.getInstance(context).getFile(
						adState.getBannerUrl());

				if (downFile != null && downFile.exists()) {
					videoPlayer.setDataSource(downFile.getAbsolutePath());

					videoPlayer.setOnPreparedListener(this);
					videoPlayer.setOnCompletionListener(this);
					videoPlayer.setOnVideoSizeChangedListener(this);

					progressBar = new ProgressBar(context, null,
							android.R.attr.progressBarStyleSmall);
					progressBar.setLayoutParams(progressLayoutParams);
					progressBar.setVisibility(View.VISIBLE);
					// Children are drawn in the order added, so the spinner sits above the
					// controls, the controls above the caption, and the caption above the surface.
					videoContainer.addView(videoSurface);
					videoContainer.addView(captionView);
					createControls();
					videoContainer.addView(progressBar);
					attachContainer();

					runOnUiThread(new Runnable() {
						// Nothing notifies this private lock, so the wait returns after its 500 ms
						// timeout, and only then are the controls shown, with the pause icon.
						public void run() {
							try {
								Object lock = new Object();
								synchronized (lock) {
									lock.wait(500);
								}

								setControlsVisible(true);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					// Started only after the views exist; it hands this activity to a
					// ProgressUpdater on a new thread.
					startBackgroundTask();
				} else {
					videoPlayer.downloadVideo(this, adState.getBannerUrl(), downFile);
				}
			} else {
				prepareFromUrl();
			}

		} catch (Exception e) {
			EvsalinUtil.logMessage(logTag, Log.ERROR, "Create, error:"
					+ e.toString());
		}
	}

	/**
	 * Plays the cached file through its descriptor if it exists; otherwise it streams the URL and,
	 * when cacheVideo is set, downloads into the cache file at the same time. A null from getFile
	 * throws into the catch, which logs it and builds no views.
	 */
	private void prepareFromUrl() {
		try {
			File downFile = FileCacheManager.getInstance(context).getFile(
					adState.getBannerUrl());
			if (downFile.exists()) {
				FileInputStream fis = new FileInputStream(downFile);
				videoPlayer.setDataSource(fis.getFD());
				// The player keeps its own reference to the descriptor, so the stream can be
				// closed as soon as setDataSource returns.
				fis.close();
			} else {
				videoPlayer.setDataSource(adState.getBannerUrl());

				if (adState.cacheVideo) {
					videoPlayer.downloadVideo(adState.getBannerUrl(), downFile,
							adState.cacheVideo);
				}
			}

			videoPlayer.setOnPreparedListener(this);
			videoPlayer.setOnCompletionListener(this);
			videoPlayer.setOnVideoSizeChangedListener(this);

			progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleSmall);
			progressBar.setLayoutParams(progressLayoutParams);
			progressBar.setVisibility(View.VISIBLE);
			videoContainer.addView(videoSurface);
			videoContainer.addView(captionView);
			createControls();
			videoContainer.addView(progressBar);
			attachContainer();

			runOnUiThread(new Runnable() {
				public void run() {
					try {
						Object lock = new Object();
						synchronized (lock) {
							lock.wait(500);
						}

						setControlsVisible(true);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			startBackgroundTask();
		} catch (Exception ex) {
			ex.printStackTrace();
			EvsalinUtil.logMessage(logTag, Log.ERROR, "Create, error:"
					+ ex.toString());
		}
	}

	/**
	 * Each call starts another thread; a failure to start one is ignored.
	 */
	private void startBackgroundTask() {
		try {
			ProgressUpdater r = new ProgressUpdater(this);
			new Thread(r).start();
		} catch (Exception ex) {
		}
	}

	@SuppressLint("NewApi")
	private void createControls() {

		playPauseButton = new ImageView(this);
		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

		playPauseButton.setImageResource(android.R.drawable.ic_media_pause);

		controlsLayout = new RelativeLayout(context);
		controlsLayout.setPadding(dpToPx(10), dpToPx(10), dpToPx(10),
				dpToPx(10));
		controlsLayout.setBackgroundColor(Color.parseColor("#9c000000"));

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		controlsLayout.setLayoutParams(p);

		controlsLayout.addView(playPauseButton);

		playPauseButton.setVisibility(View.GONE);
		controlsLayout.setVisibility(View.GONE);

		videoContainer.addView(controlsLayout);

	}

	/**
	 * Pausing shows the controls and resuming hides them; the icon is then taken from the player's
	 * actual state rather than from the branch taken.
	 */
	final void togglePlayback() {
		try {
			if (videoPlayer != null) {
				if (videoPlayer.isPlaying()) {
					pause();
					setControlsVisible(true);
				} else {
					resume();
					setControlsVisible(false);
				}
				updatePlayButton();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		onAdmResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		onAdmPause();

		super.onPause();
	}

	@Override
	public void onBackPressed() {
		try {
			if (adState == null || adState.isVideo_skippable()) {

				if (viewState != null) {
					viewState.vCloseView();
					rootLayout = null;
				}

			} else if (isCompleted) {

				if (viewState != null) {
					viewState.vCloseView();
					rootLayout = null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAdmCreate() {


	}

	@Override
	public void onAdmStart() {


	}

	@Override
	public void onAdmResume() {


	}

	/**
	 * Calls the player directly instead of pause(), so no "pause" tracking event is sent; the
	 * controls then show the play icon.
	 */
	@Override
	public void onAdmPause() {

		try {
			if (videoPlayer != null && videoPlayer.isPlaying()) {
				videoPlayer.pause();
				setControlsVisible(true);
				updatePlayButton();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAdmStop() {


	}

	@Override
	public void onAdmDestroy() {


		vEvsalinCleanup();

	}

	@Override
	public void onAdmBackPressed() {


	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		try {
			if ((adState != null && !adState.isVideo_skippable())
					&& (!adState.isVideo_autoclose())) {
				showOverlaySafe();

			} else if ((adState != null && !adState.isVideo_skippable())
					&& (adState.isVideo_autoclose())) {
				if (EvsalinView.sInterstitialListener == null) {
					EvsalinView.sInterstitialListener = new CloseTask(this);

				}

			}
		} catch (Exception e2) {
			e2.printStackTrace();

		}
		try {
			EvsalinUtil.logMessage(logTag, Log.INFO, "onCompletion");

			isCompleted = true;
			// "complete" is reported only if the third quartile was reported first.
			if (thirdQuartileSent) {
				notifyEvent("complete");
			}

			updatePlayButton();
			setControlsVisible(true);
			if (adState.isVideo_autoclose()) {

				viewState.vCloseView();

			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		this.videoWidth = width;
		this.videoHeight = height;

		// The size is reported as 0 while unknown or when there is no video
		if (videoSurface != null && this.videoWidth > 0 && this.videoHeight > 0) {
			int curWidth = videoSurface.getWidth();
			int curHeight = videoSurface.getHeight();

			// The tighter ratio is kept. Surface 1920x1080 with video 640x480 gives 3 > 2.25, so
			// height is kept: 1080 tall, 1080*1.333 = 1440 wide. Surface 1000x1000 with video
			// 640x480 gives 1.56 vs 2.08, so width is kept: 1000 wide, 750 tall.
			float scaleW = (float) curWidth / this.videoWidth;
			float scaleH = (float) curHeight / this.videoHeight;

			float ar = (float) this.videoWidth / this.videoHeight;

			// The surface's own params object is edited in place, and setting it back requests a
			// new layout.
			ViewGroup.LayoutParams lparams = videoSurface.getLayoutParams();

			if (scaleW > scaleH) {
				lparams.width = (int) (curHeight * ar);
				lparams.height = curHeight;
			} else {

				lparams.width = curWidth;
				lparams.height = (int) (curWidth / ar);

			}

			videoSurface.setLayoutParams(lparams);

		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		EvsalinUtil.logMessage(logTag, Log.VERBOSE, "onPrepared");
		progressBar.setVisibility(View.GONE);

		try {

			if ((adState != null && adState.isVideo_skippable())) {
				showOverlaySafe();

			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		try {
			// Fit video frame
			int curWidth = videoSurface.getWidth();
			int curHeight = videoSurface.getHeight();
			float vidWidth = videoPlayer.getVideoWidth();
			float vidHeight = videoPlayer.getVideoHeight();

			float ar = vidWidth / vidHeight;

			ViewGroup.LayoutParams lparams = videoSurface.getLayoutParams();

			// Same fit as onVideoSizeChanged: a 1080x1920 surface with a 1280x720 video gives 0.84
			// against 2.67, so the width is kept at 1080 and the height becomes 1080/1.778 = 607.
			if (curWidth / vidWidth > curHeight / vidHeight) {
				lparams.width = (int) (curHeight * ar);
				lparams.height = curHeight;
			} else {

				lparams.width = curWidth;
				lparams.height = (int) (curWidth / ar);

			}

			videoSurface.setLayoutParams(lparams);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {

			videoPlayer.start();
			// Show caption
			captionView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		EvsalinUtil.logMessage(logTag, Log.ERROR, "onError");
		// Only logs; returning false reports the error as not handled.
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {


	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Prepares asynchronously and reaches onPrepared when done; if this throws, the exception
		// is swallowed, onPrepared never runs and the spinner stays.
		try {
			videoPlayer.setDisplay(holder);
			videoPlayer.prepareAsync();

		} catch (Exception ex) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {


	}



	@Override
	public void vEvsalinCleanup() {
		// Also marks the ad complete so back can close it; the player is set to null afterwards,
		// so resume, pause and onAdmPause skip it, and the getters fall back to their defaults.
		try {

			isCompleted = true;
			if (videoPlayer != null) {
				videoPlayer.pause();
				videoPlayer.stop();
				videoPlayer.release();
				videoPlayer = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void seekTo(int i) {
		// No null check, so a call after cleanup throws.
		videoPlayer.seekTo(i);

	}

	public void resume() {
		if (videoPlayer != null) {
			videoPlayer.start();
		}
		// "resume" is sent only after an impression, while pause() sends "pause" every time.
		if (impressionSent) {
			notifyEvent("resume");
		}

	}

	public void pause() {
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
		notifyEvent("pause");
	}

	@Override
	public boolean showinterstitial() {
		return false;
	}

	public void updatePlayButton() {
		try {
			// Pause icon while playing, play icon otherwise; after cleanup the null player throws,
			// and the exception is printed.
			if (videoPlayer.isPlaying()) {
				playPauseButton.setImageResource(android.R.drawable.ic_media_pause);

			} else {
				playPauseButton.setImageResource(android.R.drawable.ic_media_play);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showControls() {

	}

	public void onVideoReady() {

	}

	/**
	 * The direct branch builds the same views as the precache path in onCreate but posts no
	 * delayed reveal, so the controls stay hidden until playback is paused.
	 */
	public void loadVideo(boolean direct, String stream) {
		try {
			if (direct) {
				videoPlayer.setDataSource(stream);

				videoPlayer.setOnPreparedListener(this);
				videoPlayer.setOnCompletionListener(this);
				videoPlayer.setOnVideoSizeChangedListener(this);

				progressBar = new ProgressBar(context, null,
						android.R.attr.progressBarStyleSmall);
				progressBar.setLayoutParams(progressLayoutParams);
				progressBar.setVisibility(View.VISIBLE);
				videoContainer.addView(videoSurface);
				videoContainer.addView(captionView);
				createControls();
				videoContainer.addView(progressBar);

				attachContainer();
				startBackgroundTask();
			} else {
				prepareFromUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getDuration() {
		// The getters return 0 or false when the player is null or the call fails.
		int pos = 0;
		try {
			pos = videoPlayer.getDuration();
		} catch (Exception e) {
		}
		return pos;
	}

	@Override
	public int getCurrentPosition() {
		int currPos = 0;
		try {
			currPos = videoPlayer.getCurrentPosition();
		} catch (Exception e) {
		}
		return currPos;
	}

	@Override
	public boolean isPlaying() {
		boolean isplaying = false;
		try {
			isplaying = videoPlayer.isPlaying();
		} catch (Exception e) {
		}
		return isplaying;
	}

	private void showOverlay() {

		// Does nothing unless a video listener is registered; otherwise it attaches the overlay to
		// the root and makes sure a CloseTask listener exists.
		if (EvsalinView.sVideoListener != null) {
			EvsalinView.sVideoListener.attachOverlay(rootLayout, null);

			if (EvsalinView.sInterstitialListener == null) {

				EvsalinView.sInterstitialListener = new CloseTask(this);
			}
		}

	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	public boolean getAudioSessionId() {
		return false;
	}

}
