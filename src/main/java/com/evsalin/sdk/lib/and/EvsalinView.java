/*
 * Fetches, renders and presents ads inside a FrameLayout that starts hidden and is owned by a host
 * Activity. startfetch enables fetching, and fetchAd runs an AdFetchTask on a background thread.
 * renderCurrentAd then promotes nextAd to currentAd and hands it to one renderer (rich media,
 * image, video, text, native or a custom adapter), which is stored in currentAd.adRenderer and
 * adds its views back through vAddView. For interstitials, showInterstitial moves those child
 * views into an InterstitialDialog or launches a link or video activity, and vCloseView tears
 * everything down. Type-1 ads refresh on a Timer that attach, detach and window-focus events start
 * and stop, and the onAdmEvent methods forward host lifecycle calls to the current renderer.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evsalin.sdk.lib.and.adapters.CustomAdapterFactory;
import com.evsalin.sdk.lib.and.adapters.CustomAdapterImpl;
import com.evsalin.sdk.lib.and.offers.EvsalinOffersCallback;
import com.evsalin.sdk.lib.and.offers.EvsalinWallet;
import com.evsalin.sdk.lib.and.richmedia.EvsalinMraidView;
import com.evsalin.sdk.lib.and.utils.AndroidVersion;
import com.evsalin.sdk.lib.and.utils.CloseButtonImages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

public class EvsalinView extends FrameLayout {
	/**
	 * The ad type codes used below are 0 for text ads, 1 for the only type that gets a refresh
	 * timer, 2 for interstitials and 3 for native ads.
	 */
	public static final int TEXT_AD_TYPE = 0;// default
	private static final int INTERSTITIAL_TYPE = 2;
	public static final int VISIBILITY_GONE = View.GONE;
	/**
	 * Alpha of the top colour of the banner gradient: 127 out of 255, so the start colour painted
	 * underneath shows through about half.
	 */
	private final int alpha = 127;
	/**
	 * Fraction of the banner height covered by the gradient; the rest is painted solid.
	 */
	private final double gradientSplit = 0.7375;
	/**
	 * Static, so each new instance overwrites it with the width the display reports at
	 * construction time.
	 */
	public static int screenWidth = 320;
	public static int percentVideoWatched = 0;
	static boolean isEnabledByDefault = true;
	public static VideoEventListener sVideoListener = null;
	public static InterstitialListener sInterstitialListener = null;
	/**
	 * Cleared when any instance finds the video activity missing from the manifest; nothing in
	 * this class sets it back to true, so later instances also fall back to the in-view video
	 * renderer.
	 */
	private static boolean videoActivityDeclared = true;
	Thread requestThread;
	EvsalinAd currentAd = null;
	EvsalinAd nextAd = null;
	private int textColor = Color.WHITE;
	private int backgroundColor = Color.BLACK;
	/**
	 * Seconds between refreshes; 0 disables the refresh timer, and readAttributes raises any other
	 * value below 30 to 45.
	 */
	private int refreshSeconds = 45;// Default value
	int adType = INTERSTITIAL_TYPE;// Default Interstitial type
	private String animation = "left_to_right";// Default animation
	private int textSize = 18;
	EvsalinViewCallback callback = null;
	private Timer refreshTimer = null;
	String gender = "";
	String age = "";
	String deviceId = "";
	String simOperator = "";
	String subscriberId = "";
	String mcc = "";
	String mnc = "";
	String appId = "";
	public int timeout = 15;
	int bannerDimension = -1;
	public int retryLimit = 10;
	Handler handler;
	int adDelay = 0;
	String userAgent = "";
	String network = "";
	/**
	 * Makes vCloseView run its teardown once; startfetch clears it so the next ad can be closed
	 * again.
	 */
	private boolean closed = false;
	InterstitialDialog interstitialDialog = null;
	private ImageView closeButton = null;
	FrameLayout closeButtonLayout = null;
	public boolean flagged = false;
	public String failedNetworks = "";
	public String failureCode = "NA";
	/**
	 * Lets resetRefreshTimer replace the refresh interval with the ad's own rate only after the
	 * first loaded ad.
	 */
	private boolean firstRefresh;
	private List childViews;
	Map customParams;
	String tagPrefix;
	private final EventSink eventSink;
	boolean fetchingAdsEnabled;
	boolean mraidEnabled;
	private SharedPreferences preferences = null;
	EvsalinWallet wallet = null;
	FrameLayout.LayoutParams closeLayoutParams = null;
	public boolean bIsThirdPartyInterstitial = false;
	private boolean adLoading = false;
	public boolean closeButtonEnabled = true;
	private EvsalinNativeAd nativeAd = null;
	String density = "1";
	Runnable closeRunnable = null;
	/**
	 * Counts showInterstitial calls for the frequency cap taken from the current ad.
	 */
	private int interstitialCount = 0;
	/**
	 * Wall-clock time in milliseconds before which showInterstitial returns without showing; 0
	 * means no delay window has started yet.
	 */
	private long interstitialDelayUntil = 0;
	private String renderType = "";
	final Runnable viewRunnable;

	Display display;
	Point screenPoint;
	Context hostContext;


	public EvsalinView(Activity context, String appId, int adType, EvsalinViewCallback viewCallback,
					  EvsalinOffersCallback offersCallback) {
		// Chains to the private constructor with null attributes, so readAttributes keeps every
		// default and the permission check runs before any field below is set.
		this(context, null);
		setAppID(appId);
		setAdType(adType);
		setEvsalinViewCallbackListener(viewCallback);
		hostContext = context;
		// Only this constructor creates a wallet, and vShowCustomAdapterAd uses it only when it is
		// non-null.
		wallet = new EvsalinWallet(context, this, appId);
		wallet.setCallBackListener(offersCallback);
		// Replaces the null handler set by the private constructor; renderers and the close-button
		// timer post through it.
		handler = new ViewHandler(this);
		checkGooglePlayServices();
		EvsalinUtil.setUA(context);
		// Loads the saved partner id and keeps the preferences object that savePartnerId later
		// writes to.
		restoreSavedPartnerId(context);
	}

	public EvsalinView(Activity context, String appid, int adtype, EvsalinViewCallback viewCallback) {
		this(context, null);
		setAppID(appid);
		setAdType(adtype);
		setEvsalinViewCallbackListener(viewCallback);
		hostContext = context;
		handler = new ViewHandler(this);
		checkGooglePlayServices();
		EvsalinUtil.setUA(context);
		restoreSavedPartnerId(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	private EvsalinView(Context context, AttributeSet attrs) {
		// Shared setup for both public constructors, which always pass null attributes. It resets
		// the defaults, reads the screen size, hides the view, checks permissions and the
		// manifest, reads the density and loads telephony data.
		super(context, attrs);
		backgroundColor = Color.TRANSPARENT;
		textColor = Color.WHITE;
		refreshSeconds = 45;
		adType = INTERSTITIAL_TYPE;
		animation = "left_to_right";
		textSize = 18;
		handler = null;
		firstRefresh = true;
		childViews = new ArrayList();
		customParams = new HashMap();
		tagPrefix = "_xav_";
		eventSink = new DefaultAdEventSink(this);
		fetchingAdsEnabled = true;
		mraidEnabled = true;
		wallet = null;
		density = "1";
		interstitialCount = 0;
		interstitialDelayUntil = 0;
		renderType = "";
		viewRunnable = new AdViewRunnable(this);
		hostContext = context;
		// The display size goes into screenPoint and the static screenWidth, so the width is known
		// before any renderer is built.
		display = ((WindowManager) getContext().getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		EvsalinUtil.refreshCoordinates(getContext().getApplicationContext());
		screenPoint = new Point();
		EvsalinUtil.overrideGetSize(display, screenPoint);
		screenWidth = screenPoint.x;

		EvsalinUtil.logMessage(null, Log.DEBUG, "** Constructor for view called **");

		// The view starts hidden until an ad is rendered
		setVisibility(VISIBILITY_GONE);

		this.setBackgroundColor(Color.BLACK);

		// A missing INTERNET permission makes construction fail with IllegalArgumentException, so
		// no instance exists without it.
		if (!EvsalinUtil.checkPermissionGranted("android.permission.INTERNET", context)) {
			EvsalinUtil.logMessage(null, Log.DEBUG, " *** ----------------------------- *** ");
			EvsalinUtil.logMessage(null, Log.DEBUG, " *** Missing internet permissions! *** ");
			EvsalinUtil.logMessage(null, Log.DEBUG, " *** ----------------------------- *** ");
			throw new IllegalArgumentException("Missing internet permission!");
		}

		// A missing video activity is only logged; renderCurrentAd and showInterstitial read
		// videoActivityDeclared to skip the activity-based video paths.
		if (!EvsalinUtil.checkForVideoActDeclaration(getContext())) {
			videoActivityDeclared = false;
			EvsalinUtil.logMessage(null, Log.DEBUG, " *** ----------------------------- *** ");
			EvsalinUtil.logMessage(
					null,
					Log.DEBUG,
					" *** You must declare the activity com.evsalin.sdk.lib.and.EvsalinVideoActivity in your manifest! *** ");
			EvsalinUtil.logMessage(null, Log.DEBUG, " *** ----------------------------- *** ");
		}

		readAttributes(attrs);

		// Getting the density of screen
		final DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		// Stored as text, for example "2.0" on a density-2 screen.
		density = metrics.density + "";
		EvsalinUtil.logMessage(null, Log.DEBUG, "Display values: Width = " + metrics.widthPixels + " ; Height = "
				+ metrics.heightPixels);
		// Clickable and focusable, and taking focus before its children, so taps reach
		// onTouchEvent and the click handling there.
		this.setClickable(true);
		this.setFocusable(true);
		this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		loadTelephonyInfo();
	}

	private BitmapDrawable createBannerDrawable(final Rect currentFrame, final int backgroundColor,
			final int textColor) {
		// Fills a bitmap the size of the frame with the gradient background. For a zero-sized
		// frame Bitmap.createBitmap throws, and the method returns null instead of a drawable.
		try {
			final Bitmap bitmap = Bitmap.createBitmap(currentFrame.width(), currentFrame.height(),
					Bitmap.Config.ARGB_8888);

			final Canvas canvas = new Canvas(bitmap);
			drawGradientBackground(canvas, currentFrame, backgroundColor, textColor);
			final BitmapDrawable drawable = new BitmapDrawable(hostContext.getResources(), bitmap);
			return drawable;
		} catch (final Exception e) {
			EvsalinUtil.logMessage(null, 0, e.getMessage());
			return null;
		}
	}

	private void restoreSavedPartnerId(final Context ctx) {
		try {
			// The preferences stay in a field even when no id is stored, so savePartnerId can
			// persist one later; any failure leaves the partner id unset.
			preferences = ctx.getSharedPreferences("AdmSPnx", Context.MODE_PRIVATE);
			if (preferences != null) {
				if (preferences.contains("parid")) {
					EvsalinView.vSetParID(preferences.getString("parid", ""));
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void drawGradientBackground(final Canvas canvas, final Rect frame, final int startColor,
			final int endColor) {
		// The whole frame is painted with startColor first, and the half-transparent top of the
		// gradient lets it show through.
		final Paint paint = new Paint();
		paint.setColor(startColor);
		paint.setAntiAlias(true);
		canvas.drawRect(frame, paint);

		final int[] colors = { Color.argb(alpha, Color.red(endColor), Color.green(endColor), Color.blue(endColor)),
				endColor };
		final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

		// Example: a frame with top 0 and height 100 gives midY = (int) 73.75 = 73, so rows 0 to
		// 72 get the gradient and rows 73 to 99 the solid end colour.
		final int midY = (int) (frame.height() * gradientSplit) + frame.top;
		gd.setBounds(frame.left, frame.top, frame.right, midY);
		gd.draw(canvas);

		final Rect bottomFrame = new Rect(frame.left, midY, frame.right, frame.bottom);
		final Paint solidPaint = new Paint();
		solidPaint.setColor(endColor);
		canvas.drawRect(bottomFrame, solidPaint);
	}

	/**
	 * This method read all the custom attributes defined in the xml
	 * 
	 * @param attrs
	 */
	private void readAttributes(AttributeSet attrs) {
		// Attributes are looked up in the app's own resource namespace. Colours, refresh seconds
		// and text size fall back to fixed defaults, while adtype and animation change only when
		// present.
		if (attrs != null) {
			String namespaceSchema = "http://schemas.android.com/apk/res/"
					+ getContext().getApplicationContext().getPackageName();
			if (namespaceSchema != null) {
				EvsalinUtil.logMessage(null, Log.DEBUG, "namespace = " + namespaceSchema);
			}
			textColor = attrs.getAttributeIntValue(namespaceSchema, "textColor", Color.WHITE);
			backgroundColor = attrs.getAttributeIntValue(namespaceSchema, "backgroundColor", 0);
			refreshSeconds = attrs.getAttributeIntValue(namespaceSchema, "secondsToRefresh", 45);
			if (attrs.getAttributeValue(namespaceSchema, "adtype") != null) {
				adType = attrs.getAttributeIntValue(namespaceSchema, "adtype", INTERSTITIAL_TYPE);
			}
			if (attrs.getAttributeValue(namespaceSchema, "animation") != null) {
				animation = attrs.getAttributeValue(namespaceSchema, "animation");
			}

			textSize = attrs.getAttributeIntValue(namespaceSchema, "textSize", 18);
			// Text size is clamped to 10 to 20, for example 25 becomes 20 and 5 becomes 10.
			if (textSize > 20) {
				textSize = 20;
				EvsalinUtil.logMessage(null, Log.DEBUG, "The text size must be set to 20 at maximum.");
			} else if (textSize < 10) {
				textSize = 10;
				EvsalinUtil.logMessage(null, Log.DEBUG, "The text size must be set to 10 at minimum.");
			}
			mraidEnabled = attrs.getAttributeBooleanValue(namespaceSchema, "mraid", true);
		} else {
			EvsalinUtil.logMessage(null, Log.DEBUG, "AttributeSet is null. Using default parameters");
		}
		// Applies to the null-attribute path too. A value of 0 is kept to mean no refresh, while
		// 20 becomes 45; setAdRefreshRate and resetRefreshTimer bypass this floor.
		if (refreshSeconds != 0 && refreshSeconds < 30) {
			refreshSeconds = 45;
			EvsalinUtil.logMessage(null, Log.DEBUG, "Refresh intervall must be higher than 30");
		}
	}


	/**
	 * Asks each CleanableView child to clean itself, then removes every child. A failure on one
	 * child does not stop the others, and the removal runs even if some cleanups threw.
	 */
	void cleanupChildViews(final ViewGroup vg) {
		try {
			final int n = vg.getChildCount();
			for (int i = 0; i < n; i++) {
				try {
					if (vg.getChildAt(i) != null) {
						final View child = vg.getChildAt(i);
						try {
							if (child instanceof CleanableView) {
								((CleanableView) child).vEvsalinCleanup();
							}
						} catch (final Exception e) {
						}
					}

				} catch (final Exception ex) {
				}
			}

			vg.removeAllViews();

		} catch (final Exception exx) {
		}
	}

	/**
	 * Returns true if this is a system package.
	 * 
	 * @param pkg
	 * @return
	 */
	private boolean isSystemPackage(PackageInfo pkg) {
		// A package is a system package when FLAG_SYSTEM is set in its application flags;
		// getInstalledPackages uses this to leave such packages out.
		return ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * Creates the customized animation object for IN/OUT animations
	 * 
	 * @param in
	 *            if true
	 * @return new animation
	 */
	private Animation createAnimation(boolean in) {
		// Builds an animation from the animation field. With in true: "fade" goes from opaque to
		// transparent in 700 ms, "left_to_right" slides one parent width to the right, and
		// "top_down" slides one parent height down. With in false, each slides in from minus one
		// parent size, or fades in over 1200 ms. Any other name, or null, gives null.
		Animation animation_t = null;
		if (in) {
			if (animation != null && animation.equals("fade")) {
				animation_t = new AlphaAnimation(1, 0);
				animation_t.setDuration(700);
			} else if (animation != null && animation.equals("left_to_right")) {
				animation_t = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				animation_t.setDuration(900);
				animation_t.setInterpolator(new AccelerateInterpolator());
			} else if (animation != null && animation.equals("top_down")) {
				animation_t = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
				animation_t.setDuration(900);
				animation_t.setInterpolator(new AccelerateInterpolator());
			}
		} else {
			if (animation != null && animation.equals("fade")) {
				animation_t = new AlphaAnimation(0, 1);
				animation_t.setDuration(1200);
			} else if (animation != null && animation.equals("left_to_right")) {
				animation_t = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				animation_t.setDuration(900);
				animation_t.setInterpolator(new AccelerateInterpolator());
			} else if (animation != null && animation.equals("top_down")) {
				animation_t = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				animation_t.setDuration(900);
				animation_t.setInterpolator(new AccelerateInterpolator());
			}
		}
		return animation_t;
	}

	/**
	 * This method load the current device and GSM info
	 */
	private void loadTelephonyInfo() {
		// Reads the device id, the SIM operator split into its first three digits (mcc) and the
		// rest (mnc), and the subscriber id. Any exception is printed, and the finally block turns
		// null fields into empty strings so getUniqId can call equals on them.
		try {
			TelephonyManager manager = (TelephonyManager) getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = manager.getDeviceId();
			simOperator = manager.getSimOperator();
			mcc = simOperator.substring(0, 3);
			mnc = simOperator.substring(3);
			String sid = manager.getSubscriberId();
			if (sid != null) {
				subscriberId = sid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (deviceId == null) {
				deviceId = "";
			}
			if (mcc == null) {
				mcc = "";
			}
			if (mnc == null) {
				mnc = "";
			}
			if (simOperator == null) {
				simOperator = "";
			}
		}
	}

	private void notifyListenerAdLoaded(boolean newadloaded) {
		// Reporting a loaded ad also gives resetRefreshTimer its one chance to switch to the ad's
		// refresh rate; without a callback neither happens.
		if (callback != null) {
			callback.onAdmAdLoaded(this, newadloaded);
			resetRefreshTimer();
		} else {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Callback Listener not set");
		}
	}

	private void checkGooglePlayServices() {
		// When the advertising-id client class cannot be loaded, the method returns quietly and
		// the id keeps its current value.
		try {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin checking google play services  ");
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		} catch (ClassNotFoundException e) {
			return;
		} catch (Exception e1) {
			return;
		}
		try {
			// Fetch the advertising id only if none is known yet
			if (EvsalinConstants.GOOGLE_ADVERTISING_ID.length() < 5) {
				new Thread(new AdvertisingIdTask(this)).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void fetchAd(boolean isFirstRequest) {
		// An ad that asks to stop fetching disables fetching for good, which also cancels the
		// refresh timer; otherwise a new fetch thread starts only while fetching is enabled.
		if (currentAd != null && currentAd.shouldStopFetching()) {
			this.setFetchingAdsEnabled(false);
		} else if (!fetchingAdsEnabled) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Fetching ads is disabled");
		} else { // create the Thread and start queueing ads
			EvsalinUtil.logMessage(null, Log.DEBUG, "Trying to fetch a new ad " + adType);
			requestThread = new Thread(new AdFetchTask(this), "EvsalinRequestThread");
			requestThread.start();
		}
	}

	final void renderCurrentAd() {
		if (fetchingAdsEnabled) {
			// The ad queued by the fetch task becomes the current one, and the third-party flag is
			// cleared so each ad sets it again below.
			currentAd = nextAd;
			bIsThirdPartyInterstitial = false;
			if (currentAd != null) {
				// A render type of "na" means no ad: the listener is told and the view is closed,
				// so no renderer is created.
				if (currentAd.getRenderType().equalsIgnoreCase("na")) {
					notifyListenerNoAd();
					vCloseView();
					return;
				}

				// Every non-"na" ad is reported as loaded before its renderer is picked, so the
				// callback fires even if rendering later fails.
				notifyListenerAdLoaded(true);

				// native ad type (3)
				if (adType == 3 && currentAd.isNativeAd()) {
					nativeAd = new EvsalinNativeAd(this, callback);
					notifyListenerAdReady();
				} else if (currentAd.getRenderType().equalsIgnoreCase("linkad")) {
					notifyListenerAdReady();
				} else if (currentAd.isRichMedia()) {
					showRichMediaAd();
				} // Showing Ads based on the Image or Video
				else {
					// Markup ads are rendered as images irrespective of type
					if (currentAd.isLoaddableViaMarkup()) {
						showImageAd();
					} // Custom Adapter
					else if (currentAd.isCustomAdapter()) {
						// For the first two named render types the third-party flag is set only
						// for interstitials; the third named type never sets it, and any other
						// adapter type always does. With the flag set, showInterstitial lets the
						// adapter present itself.
						if (currentAd.getRenderType().equals("admob")) {
							if (adType == INTERSTITIAL_TYPE) {
								vShowCustomAdapterAd();
								bIsThirdPartyInterstitial = true;
							} else {
								vShowCustomAdapterAd();
							}
						} else if (currentAd.getRenderType().equals("googleadex")) {
							if (adType == INTERSTITIAL_TYPE) {
								vShowCustomAdapterAd();
								bIsThirdPartyInterstitial = true;
							} else {
								vShowCustomAdapterAd();
							}
						} else if (currentAd.getRenderType().equals("googledfp")) {
							if (adType == INTERSTITIAL_TYPE) {
								vShowCustomAdapterAd();
							} else {
								vShowCustomAdapterAd();
							}
						} else {
							bIsThirdPartyInterstitial = true;
							vShowCustomAdapterAd();
						}
					} else if (currentAd.isVideo()) {
						// With the video activity declared, the file is first checked in the cache
						// or downloaded; without it the video plays in an in-view renderer.
						if (videoActivityDeclared) {
							downloadAndShowVideo();
						} else {
							this.showVideoAd();
						}
					} // Text Banner is only for the text ad type
					else if (adType != TEXT_AD_TYPE) {
						showImageAd();
					} else {
						showTextAd();
					}
				}
			} else {
				// No ad found
				removeAllViews();
				notifyListenerAdLoaded(false);
				setVisibility(VISIBILITY_GONE);
			}
		}
	}

	/**
	 * Coordinates the refresh of ads. Also takes care of foreground and focus
	 * states.
	 * 
	 * @param isStarting
	 *            has started.
	 */
	private void updateRefreshTimer(final boolean isStarting) {

		EvsalinUtil.logMessage(null, Log.DEBUG, "onViewCallback and starting = " + isStarting);

		// Synchronized because both the UI thread and the timer path through resetRefreshTimer can
		// start or stop the timer.
		synchronized (this) {
			if (isStarting) {
				// start timer only for banner ads (type 1); a refresh rate of 0 means no refresh
				if (refreshTimer == null && adType == 1 && refreshSeconds > 0) {
					refreshTimer = new Timer();
					// First run and period are both refreshSeconds, for example 45 gives a fetch
					// every 45000 ms after a 45000 ms wait.
					refreshTimer.schedule(new RefreshTimerTask(this), refreshSeconds * 1000L,
							refreshSeconds * 1000L);
				}
			} else {
				if (refreshTimer != null) {
					EvsalinUtil.logMessage(null, Log.DEBUG, "Stopping refresh timer ...");
					refreshTimer.cancel();
					refreshTimer = null;
					// Stopping the timer also interrupts any fetch still in progress, so no ad
					// arrives while the view is detached or unfocused.
					stopFetchThread();
				}
			}
		}
	}

	/**
	 * It Launches the Video in the Video Activity
	 */
	private void launchVideoActivity() {
		try {
			// The video activity gets this view and the ad through static setters before it
			// starts, and sVideoListener routes its events back here.
			EvsalinVideoActivity.setAds(this, currentAd);
			sVideoListener = new VideoActivityCallback(this);
			final Intent intent = new Intent(hostContext, EvsalinVideoActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the start succeed whatever kind of context hostContext
			// is.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			hostContext.startActivity(intent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void launchLinkActivity() {
		// The ad's banner URL becomes the intent data, so EvsalinActivity opens that link.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.getBannerUrl()), hostContext,
				EvsalinActivity.class);
		// The view is handed to EvsalinActivity only when a callback exists to report to.
		if (this.callback != null) {
			EvsalinActivity.setEvsalinView(this);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		hostContext.startActivity(intent);
	}

	public static String getNetworkClass(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Returns "-" when offline and "0" on Wi-Fi. Mobile subtypes map to "1" (1xRTT, CDMA,
			// EDGE, GPRS, iDEN), "2" (EVDO 0/A/B, eHRPD, HSDPA, HSPA, HSPA+, HSUPA, UMTS) or "3"
			// (LTE). Any other subtype, any other connection type, or an exception gives "?".
			if (info == null || !info.isConnected())
				return "-"; // not connected
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return "0";
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int networkType = info.getSubtype();
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return "1";
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return "1";
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return "1";
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return "2";
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return "2";
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return "1";
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return "2";
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return "2";
				case TelephonyManager.NETWORK_TYPE_HSPA:
					return "2";
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return "2";
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return "2";
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return "2";
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return "2";
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return "1";
				case TelephonyManager.NETWORK_TYPE_LTE:
					return "3";
				default:
					return "?";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "?";
	}

	/**
	 * A new rich media ad interstitial is created and displayed
	 */
	private void showRichMediaAd() {
		// The rich media view loads the ad itself and is kept as the ad's renderer; for
		// interstitials fetching stops so no new ad replaces the one waiting to be shown.
		EvsalinUtil.logMessage(null, Log.DEBUG, "Add rich media Interstitial");
		EvsalinMraidView mraidView = new EvsalinMraidView(getContext().getApplicationContext(), callback, handler,
				eventSink, this, adType, currentAd);
		mraidView.loadAd(currentAd);
		if (adType == INTERSTITIAL_TYPE) {
			this.setFetchingAdsEnabled(false);
		}
		currentAd.adRenderer = mraidView;
	}

	/**
	 * A new image ad interstitial is created and displayed
	 */
	private void showImageAd() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Add image rendering");
		// As with the other renderers, fetching stops for interstitials so the rendered ad stays
		// current until it is shown.
		ImageAdView imageAdView = new ImageAdView(getContext().getApplicationContext(), this.currentAd, handler,
				eventSink, this);
		if (this.adType == INTERSTITIAL_TYPE) {
			this.setFetchingAdsEnabled(false);
		}
		currentAd.adRenderer = imageAdView;
	}

	private void showVideoAd() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Add Video rendering");
		EvsalinVideoView videoView = new EvsalinVideoView(hostContext, this.currentAd, handler, eventSink, this);
		currentAd.adRenderer = videoView;
		if (this.adType == INTERSTITIAL_TYPE) {
			this.setFetchingAdsEnabled(false);
		}
	}

	/**
	 * A new text ad interstitial is created and displayed
	 */
	@SuppressLint("NewApi")
	private void showTextAd() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Add text banner");

		try {
			if (AndroidVersion.getInstance().isAbove(AndroidVersion.JELLY_BEAN))
				this.setBackgroundColor(Color.parseColor("#000000"));
			else
				this.setBackgroundColor(Color.parseColor("#000000"));
		} catch (Exception e) {
			// Ignore it. It may never come
		}

		// The text renderer gets the ad text and the clamped text size and colour from
		// readAttributes.
		TextAdView textAd = new TextAdView(getContext().getApplicationContext(), currentAd.getAdText(),
				textSize, textColor, handler, eventSink, this);
		currentAd.adRenderer = textAd;
	}

	/**
	 * Removes and invalidates the views currently being displayed
	 */
	private void prepareViews() {
		// Called by vAddView so each new ad view replaces, rather than stacks on, the previous
		// ones.
		removeAdViews();
	}

	/**
	 * Remove all the child views
	 */
	final void removeAdViews() {
		// Views listed in childViews are cleaned and removed first; a view that is not a
		// CleanableView only has its cast failure ignored. cleanupChildViews then clears whatever
		// children remain.
		for (Iterator itr = childViews.iterator(); itr.hasNext();) {
			View v = (View) itr.next();
			try {
				((CleanableView) v).vEvsalinCleanup();
			} catch (Exception e) {
			}
			removeView(v);
		}
		this.cleanupChildViews(this);
	}

	private void resetRefreshTimer() {
		try {
			// Runs once, only for type-1 ads with a running timer. The interval switches to the
			// ad's banner refresh rate and the timer is rebuilt through updateRefreshTimer, which
			// skips starting when that rate is 0 or less.
			if (firstRefresh && refreshTimer != null && adType == 1) {
				if (this.currentAd != null) {
					refreshSeconds = this.currentAd.getBannerRefreshRate();
				}
				firstRefresh = false;
				// Force the reinitialization of the refreshtimer
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
				updateRefreshTimer(true);
			}
		} catch (Exception e) {

		}
	}

	private void stopFetchThread() {
		try {
			// Only a live thread is interrupted and forgotten, so a finished thread reference
			// stays until the next fetch replaces it.
			if (requestThread != null && requestThread.isAlive()) {
				requestThread.interrupt();
				requestThread = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void downloadAndShowVideo() {
		try {
			// Cached videos play from the cache when the file is already there; otherwise a
			// download thread fetches it into that file.
			if (currentAd.cacheVideo) {
				final File file = FileCacheManager.getInstance(hostContext).getFile(currentAd.getBannerUrl());
				if (file != null && file.exists()) {
					try {
						((Activity) hostContext).runOnUiThread(new ShowVideoRunnable(this));
					} catch (final Exception e) {
						e.printStackTrace();
						vThirdPartyAdFailed(currentAd.getAdnetwork(), 3);
					}
				} else {
					final String url = currentAd.getBannerUrl();
					new Thread(new VideoDownloadTask(this, file, url)).start();
				}
			} else {
				// Uncached videos need a non-empty banner URL; an empty or null URL reports
				// failure code 4, while errors reaching the UI thread report code 3.
				if (currentAd.getBannerUrl() != null && !currentAd.getBannerUrl().equals("")) {
					try {
						((Activity) hostContext).runOnUiThread(new ShowVideoRunnable(this));
					} catch (final Exception e) {
						e.printStackTrace();
						vThirdPartyAdFailed(currentAd.getAdnetwork(), 3);
					}
				} else {
					vThirdPartyAdFailed(currentAd.getAdnetwork(), 4);
				}

			}
		} catch (final Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin downloading video ad failed ");
			e.printStackTrace();
			vThirdPartyAdFailed(currentAd.getAdnetwork(), 3);
		}
	}

	// //////////////////////////////Public Methods//////////////////////////////////

	public static void vSetParID(final String parid) {
		EvsalinUtil.bSetPartnerID(parid);
	}

	protected EvsalinViewCallback getCallback() {
		return callback;
	}

	protected void savePartnerId(final String parid, final boolean flag) {
		try {
			// The id is persisted only when EvsalinUtil accepts it and flag is true, and only if
			// restoreSavedPartnerId has set up the preferences.
			final boolean set = EvsalinUtil.bSetPartnerID(parid);
			if (set) {
				// The id is stored only when EvsalinUtil accepts it and flag is set.
				// restoreSavedPartnerId reads it back at construction.
				if (preferences != null && flag) {
					final SharedPreferences.Editor edit = preferences.edit();
					edit.putString("parid", parid);
					edit.commit();
				}
			}
		} catch (final Exception e) {

		}
	}

	/**
	 * Adds a custom request parameter.
	 * 
	 * @param parameterName
	 * @return true if the parameter was stored
	 */
	public boolean addCustomParameter(String parameterName, String parameterValue) {
		// Trims both strings and stores the pair under the name prefixed with "admc_". For example
		// (" age ", "30") is stored as key "admc_age" with value "30". Blank or null input returns
		// false, since a null trim throws and is caught.
		try {
			String cleanParameter = parameterName.trim();
			String cleanValue = parameterValue.trim();
			if (cleanParameter.length() != 0 && cleanValue.length() != 0) {
				String param = "admc_" + cleanParameter;
				BasicNameValuePair nameValue = new BasicNameValuePair(param, cleanValue);
				if (customParams.containsKey(param)) {
					customParams.remove(customParams.get(param));
				}

				customParams.put(param, nameValue);
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Destroys all threads and child views
	 */
	public void destroy() {
		// Disabling fetching stops the timer and thread before the views and renderer are
		// released; a null current ad only makes the renderer step throw, and that is caught.
		setFetchingAdsEnabled(false);
		removeAdViews();
		try {
			if (currentAd.adRenderer != null) {
				currentAd.adRenderer.onAdmDestroy();
			}
		} catch (final Exception e) {

		}
		interstitialDialog = null;
		setVisibility(VISIBILITY_GONE);
		System.gc();
	}

	public EvsalinAd getAdInstance() {
		return currentAd;
	}

	public int getAdRefreshRate() {
		return refreshSeconds;
	}

	public int getAdType() {
		return adType;
	}

	public EvsalinViewCallback getEvsalinViewCallbackListener() {
		return callback;
	}

	/**
	 * @return the age
	 */
	public String getAge() {
		return age;
	}

	public String getAppID() {
		return appId;
	}

	public int getBannerDimension() {
		return bannerDimension;
	}

	public boolean getFetchingAdsEnabled() {
		return fetchingAdsEnabled;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * Returns the list of currently installed packages delimited by some character
	 * 
	 * @return the delimited list of package names
	 */
	public String getInstalledPackages() {
		// Joins the names of non-system packages, each prefixed with "_x_". For example packages
		// a.b and c.d give "_x_a.b_x_c.d". The result is empty when there are none or the lookup
		// fails.
		String installedPackages = "";
		try {
			PackageManager pkgManager = hostContext.getPackageManager();
			List<PackageInfo> p = pkgManager.getInstalledPackages(0);
			for (PackageInfo pkg : p) {
				if (!isSystemPackage(pkg)) {
					installedPackages += "_x_" + pkg.packageName;
				}
			}
			return installedPackages;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installedPackages;
	}

	public EvsalinNativeAd getNativeAd() {
		// Never returns null: without a stored native ad, an empty new instance is returned.
		if (nativeAd == null) {
			return new EvsalinNativeAd();
		}
		return nativeAd;
	}

	public int getTimeOut() {
		return timeout;
	}

	public String getUniqId() {
		String uniqueId = "";
		try {
			// The first non-empty source wins, tagged with its prefix: subscriber id "is_", device
			// id "im_", advertising id "gad_", otherwise the Android id "aid_". For example an
			// empty subscriber id and device id "abc" give "im_abc".
			if (!subscriberId.equals("")) {// The IMSI is preferred first
				uniqueId = "is_" + subscriberId;
			} else if (!deviceId.equals("")) {
				uniqueId = "im_" + deviceId;
			} else if (!EvsalinConstants.GOOGLE_ADVERTISING_ID.equals("")) {// then the advertising id
				uniqueId = "gad_" + EvsalinConstants.GOOGLE_ADVERTISING_ID;
			} else {
				uniqueId = "aid_" + EvsalinUtil.getAndroidID(getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uniqueId;
	}

	public EvsalinWallet getWalletInstance() {
		return this.wallet;
	}

	public void notifyListenerAdReady() {
		// The ready callback fires first; custom adapter ads then send their ready tracking URLs.
		if (callback != null) {
			callback.onAdmAdReady(this);
			if (currentAd != null && currentAd.isCustomAdapter()) {
				vSendTracking(currentAd.adReadyTracking, "Notify Ad ready");// Sending tracking before notifying the publisher
			}
		} else {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Callback Listener not set");
		}
		// An interstitial that is ready stops fetching so it is not replaced before
		// showInterstitial is called.
		if (this.adType == INTERSTITIAL_TYPE) {
			this.setFetchingAdsEnabled(false);
		}
	}

	public void notifyListenerNoAd() {
		if (callback != null) {
			callback.onAdmNoAd(this);
		} else {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Callback Listener not set");
		}
	}

	public void onAdmEventBackPressed() {
		try {
			// Every lifecycle forwarder below works this way: the event goes to the current
			// renderer, and a missing ad or any renderer error is swallowed.
			if (currentAd.adRenderer != null) {
				currentAd.adRenderer.onAdmBackPressed();
			}
		} catch (final Exception ex) {
		}
	}

	public void onAdmEventDestroy() {
		this.destroy();
	}

	public void onAdmEventPause() {
		try {
			if (currentAd.adRenderer != null) {
				currentAd.adRenderer.onAdmPause();
			}
		} catch (final Exception ex) {
		}
	}

	public void onAdmEventResume() {
		try {
			if (currentAd.adRenderer != null) {
				currentAd.adRenderer.onAdmResume();
			}
		} catch (final Exception ex) {
		}
	}

	public void onAdmEventStart() {
		try {
			if (currentAd.adRenderer != null) {
				currentAd.adRenderer.onAdmStart();
			}
		} catch (final Exception ex) {
		}
	}

	public void onAdmEventStop() {
		try {
			if (currentAd.adRenderer != null) {
				currentAd.adRenderer.onAdmStop();
			}
		} catch (final Exception ex) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "#### viewcall onAttachedToWindow fired ####");
		// Attaching starts the refresh timer, subject to the type-1 and positive-interval checks
		// in updateRefreshTimer.
		updateRefreshTimer(true);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "#### onDetachedFromWindow fired ####");
		updateRefreshTimer(false);
		super.onDetachedFromWindow();
	}

	/**
	 * Measures this view and its children.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are measured with the same specs as this view after it measures itself.
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "onTouchEvent(MotionEvent event) fired");
		boolean handled = false;
		// Taps on ads that are not custom adapters are consumed, and only ACTION_UP triggers the
		// click. Custom adapter ads return false so the touch is left to other handlers.
		if (this.currentAd != null && !this.currentAd.isCustomAdapter()) {
			// A tap is a down and an up; the up is the click.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				currentAd.handleClick();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onWindowFocusChanged(final boolean focus) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "#### viewcall onWindowFocusChanged fired ####");
		// Losing window focus stops the refresh timer and interrupts any fetch; regaining it
		// starts the timer again.
		updateRefreshTimer(focus);
		super.onWindowFocusChanged(focus);
	}

	public void removeEvsalinViewCallbackListener() {
		callback = null;
	}

	public void sendClickTrack(EvsalinAd ad) {
		try {
			// A null ad throws inside the try and is only printed, so no click tracking is sent.
			vSendTracking(ad.getTracking("click"), "Click");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send an indication that some impression has occurred
	 * 
	 * @param ad
	 */
	public void sendImpressionTrack(EvsalinAd ad) {
		// Impressions go out only for non-null ads, and failures are ignored.
		if (ad != null) {
			try {
				vSendTracking(ad.getTracking("impression"), "Impression");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the ad delay
	 * 
	 * @param adDelay
	 */
	public void setAdDelay(int adDelay) {
		this.adDelay = adDelay;
	}

	/** Sets how often the ad is refreshed, in seconds. */
	public void setAdRefreshRate(int refreshRate) {
		// Unlike the attribute path, no 30-second floor applies here, and a running timer keeps
		// its old period until it is rebuilt.
		this.refreshSeconds = refreshRate;
	}

	/** Sets type of the Ad to be requested */
	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setEvsalinViewCallbackListener(EvsalinViewCallback listener) {
		this.callback = listener;
	}

	/**
	 * @param age
	 *            the age to set
	 */
	public void setAge(String age) {
		this.age = age;
	}

	/** Sets the App ID created by publishers to distinguish apps */
	public void setAppID(String appID) {
		this.appId = appID;
	}

	/**
	 * Sets the banner dimension
	 * 
	 * @param dimension
	 */
	public void setBannerDimension(final int dimension) {
		bannerDimension = dimension;
	}

	public void setFetchingAdsEnabled(boolean enableFetchingAds) {
		// Disabling stops the fetch thread and the timer at once; enabling only asks
		// updateRefreshTimer to start a timer, which it does for type-1 ads without one.
		fetchingAdsEnabled = enableFetchingAds;
		EvsalinUtil.logMessage(null, Log.DEBUG, "Set Fetching Ads to " + enableFetchingAds);
		if (!enableFetchingAds) {
			stopFetchThread();
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		} else {
			updateRefreshTimer(true);
		}
	}

	/**
	 * Gender of the user (M or F)
	 * 
	 * @param genderMF
	 */
	public void setGender(String genderMF) {
		// Only "F" and "M" are kept, case-sensitively; any other value, including "m", clears the
		// gender.
		if (genderMF.equals("F") || genderMF.equals("M")) {
			gender = genderMF;
		} else {
			gender = "";
		}
	}

	public void setNativeAd(EvsalinNativeAd ad) {
		// Accepted only while the ad type is 3, so native ads set on other types are dropped.
		if (this.adType == 3 && ad != null) {
			this.nativeAd = ad;
		}
	}

	/**
	 * Set the time to wait before showing a fallback ad. Default value is 15
	 * 
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @param userAgent
	 *            the userAgent to set
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Applies the visibility to this view and all of its children
	 * 
	 * @param v
	 *            the visibility
	 */
	@Override
	public void setVisibility(int v) {
		// Children are updated only when the visibility actually changes, so repeated calls with
		// the same value do nothing to them.
		if (super.getVisibility() != v) {
			synchronized (this) {
				final int n = getChildCount();
				for (int i = 0; i < n; i++) {
					getChildAt(i).setVisibility(v);
				}

				super.setVisibility(v);

			}
		}
		// Runs on every call while an ad exists, so layout params set by the host are replaced
		// with wrap-content ones even when the visibility is unchanged.
		if (this.currentAd != null) {
			this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

	}

	public void showInterstitial() {
		try {
			try {
				if (currentAd != null) {
					// Frequency cap: with a frequency of 2, the first call shows, the second
					// raises the count to 2 and returns, and the third raises it to 3, resets it
					// to 1 and shows. So one show in every three calls.
					int interstitialFrequency = currentAd.getInterstitialAdFreq();
					if (interstitialFrequency > 0) {
						if (interstitialCount > 0) {
							interstitialCount++;

							if (interstitialCount <= interstitialFrequency) {
								return;
							} else {
								interstitialCount = 1;
							}
						} else if (interstitialCount == 0) {
							interstitialCount++;
						}
					}

					// Delay window: with a delay of 30, the first call sets the deadline 30000 ms
					// ahead and shows, and calls before the deadline return. A call after it moves
					// the deadline forward and shows. The frequency count above has already
					// advanced even when the delay blocks the show.
					int interstitialDelay = currentAd.getInterstitialAddelay();
					long currentTime = System.currentTimeMillis();
					if (interstitialDelay > 0) {
						if (interstitialDelayUntil == 0) {
							long timeToAddtoCurrentTime = TimeUnit.SECONDS.toMillis(interstitialDelay);
							interstitialDelayUntil = currentTime + timeToAddtoCurrentTime;
						} else if (interstitialDelayUntil > 0) {
							if (currentTime > interstitialDelayUntil) {
								long timeToAddtoCurrentTime = TimeUnit.SECONDS.toMillis(interstitialDelay);
								interstitialDelayUntil = currentTime + timeToAddtoCurrentTime;
							} else {
								return;
							}
						}
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}

			if (this.adType == INTERSTITIAL_TYPE) {
				// Link ads open EvsalinActivity and VAST videos open the video activity when it is
				// declared; other non-third-party ads move their child views into the dialog.
				if (currentAd != null && currentAd.getRenderType().equalsIgnoreCase("linkad")) {
					this.launchLinkActivity();
				} else if (currentAd != null && currentAd.getRenderType().equalsIgnoreCase("vastvideo")
						&& videoActivityDeclared) {
					launchVideoActivity();
				} else if (!bIsThirdPartyInterstitial) {
					if (interstitialDialog == null) {
						interstitialDialog = new InterstitialDialog(this, hostContext);
					}
					if (interstitialDialog.isShowing()) {
						// An already-showing dialog is cancelled before the current children are
						// added to it, so it is rebuilt with this ad's views.
						interstitialDialog.cancel();
					}

					final int n = getChildCount();
					for (int i = 0; i < n; i++) {
						final View child = getChildAt(i);
						if (child != null) {
							this.interstitialDialog.addSupportedView(child);
						}
					}
					interstitialDialog.show();
					if (currentAd != null && !currentAd.isVideo()) {
						// Video ads are excluded from this impression; only non-video ads get it
						// here, when the dialog is shown.
						this.sendImpressionTrack(currentAd);
					}
				} else {
					// Third-party interstitials present themselves through their adapter instead
					// of the dialog.
					if (currentAd != null && currentAd.adRenderer != null) {
						currentAd.adRenderer.showinterstitial();
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same caps and dispatch as showInterstitial(), but nothing is shown when act is null. The
	 * dialog is always rebuilt on the given activity instead of reusing the one tied to
	 * hostContext.
	 */
	public void showInterstitial(final Activity act) {
		try {
			try {
				if (currentAd != null) {
					int interstitialFrequency = currentAd.getInterstitialAdFreq();
					if (interstitialFrequency > 0) {
						if (interstitialCount > 0) {
							interstitialCount++;

							if (interstitialCount <= interstitialFrequency) {
								return;
							} else {
								interstitialCount = 1;
							}
						} else if (interstitialCount == 0) {
							interstitialCount++;
						}
					}

					int interstitialDelay = currentAd.getInterstitialAddelay();
					long currentTime = System.currentTimeMillis();
					if (interstitialDelay > 0) {
						if (interstitialDelayUntil == 0) {
							long timeToAddtoCurrentTime = TimeUnit.SECONDS.toMillis(interstitialDelay);
							interstitialDelayUntil = currentTime + timeToAddtoCurrentTime;
						} else if (interstitialDelayUntil > 0) {
							if (currentTime > interstitialDelayUntil) {
								long timeToAddtoCurrentTime = TimeUnit.SECONDS.toMillis(interstitialDelay);
								interstitialDelayUntil = currentTime + timeToAddtoCurrentTime;
							} else {
								return;
							}
						}
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}

			if (act != null && this.adType == INTERSTITIAL_TYPE) {
				if (currentAd != null && currentAd.getRenderType().equalsIgnoreCase("linkad")) {
					launchLinkActivity();
				} else if (currentAd != null && currentAd.getRenderType().equalsIgnoreCase("vastvideo")
						&& videoActivityDeclared) {
					launchVideoActivity();
				} else if (!bIsThirdPartyInterstitial) {
					// Any earlier dialog is dropped so the new one belongs to act; the cancel
					// check below then only applies to the new dialog.
					if (interstitialDialog != null) {
						interstitialDialog = null;
					}
					if (interstitialDialog == null) {
						interstitialDialog = new InterstitialDialog(this, act);
					}
					if (interstitialDialog.isShowing()) {
						interstitialDialog.cancel();
					}
					final int n = getChildCount();
					for (int i = 0; i < n; i++) {
						final View child = getChildAt(i);
						if (child != null) {
							interstitialDialog.addSupportedView(child);
						}
					}
					interstitialDialog.show();
					if (currentAd != null && !currentAd.isVideo()) {
						sendImpressionTrack(currentAd);
					}
				} else {
					if (currentAd != null && currentAd.adRenderer != null) {
						currentAd.adRenderer.showinterstitial();
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	// /////////////////////////////// View Related Methods
	// /////////////////////////////
	public void startfetch() {
		EvsalinUtil.logMessage(null, Log.DEBUG, "vFetchAd evsalinView and mAdType = " + adType);
		// Clearing closed lets vCloseView run its teardown again for the ad about to be fetched.
		closed = false;
		// The network check runs only when adDelay is below 5. Offline, the listener gets
		// onAdmErrorNoNetwork and fetching stays as it was.
		if (adDelay < 5) {
			network = EvsalinUtil.getNetwork(getContext());
			if (network.equals("offline")) {
				if (callback != null) {
					callback.onAdmErrorNoNetwork(this);
				}
				return;
			}
		}
		setFetchingAdsEnabled(true);

		// Sending request if there is no request running
		if (requestThread == null || !requestThread.isAlive()) {
			fetchAd(false);
		}
	}

	public void vAddAdScreenHeader(String mHeader) {

	}

	/**
	 * Builds a pressed and normal state image button wrapped in a full-size frame anchored right.
	 * It is skipped when closeButtonEnabled is false.
	 */
	@SuppressLint("NewApi")
	public void vAddCloseButton(final ViewGroup vg) {
		if (closeButtonEnabled) {
			final StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { -android.R.attr.state_pressed },
					CloseButtonImages.INTERSTITIAL_CLOSE_BUTTON_NORMAL.getDrawable(hostContext));
			states.addState(new int[] { android.R.attr.state_pressed },
					CloseButtonImages.INTERSTITIAL_CLOSE_BUTTON_PRESSED.getDrawable(hostContext));
			closeButton = new ImageButton(getContext());
			closeButton.setImageDrawable(states);
			if (AndroidVersion.getInstance().isAtLeast(AndroidVersion.JELLY_BEAN)) {
				closeButton.setBackground(null);
			} else {
				closeButton.setBackgroundDrawable(null);
			}
			closeButton.setOnClickListener(new CloseClickListener(this));
			final float dp = Resources.getSystem().getDisplayMetrics().density;
			// A 50 dp square converted to pixels and rounded: at density 2, 50 * 2 + 0.5 = 100.5
			// gives 100 px.
			int pxValue = (int) (50 * dp + 0.5f);
			final FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(pxValue, pxValue,
					Gravity.RIGHT);
			closeLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, Gravity.RIGHT);
			closeButtonLayout = new FrameLayout(hostContext);
			closeButtonLayout.setLayoutParams(closeLayoutParams);
			this.closeButtonLayout.addView(this.closeButton, closeParams);
			// VAST videos get the button only after their skip time in milliseconds, for example 5
			// becomes 5000, with 2000 when the skip time is 0. The posted task is kept in
			// closeRunnable so vCloseView can cancel it.
			if (currentAd != null && currentAd.getRenderType().equals("vastvideo")) {

				long delay = currentAd.getVideo_skip_time() * 1000;
				if (delay == 0) {
					delay = 2000;
				}
				closeRunnable = new CloseButtonTimerTask(this, vg);
				handler.postDelayed(closeRunnable, delay);
			} else {
				try {
					vg.addView(closeButtonLayout, closeLayoutParams);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds the same close button to vg right away. It ignores closeButtonEnabled, and the button
	 * lives only in local variables, so vRemoveCloseButton cannot remove it.
	 */
	@SuppressLint("NewApi")
	public void vAddCloseButtonExtern(final ViewGroup vg) {
		final StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_pressed },
				CloseButtonImages.INTERSTITIAL_CLOSE_BUTTON_NORMAL.getDrawable(hostContext));
		states.addState(new int[] { android.R.attr.state_pressed },
				CloseButtonImages.INTERSTITIAL_CLOSE_BUTTON_PRESSED.getDrawable(hostContext));
		ImageButton closeButton = new ImageButton(getContext());
		closeButton.setImageDrawable(states);
		if (AndroidVersion.getInstance().isAtLeast(AndroidVersion.JELLY_BEAN)) {
			closeButton.setBackground(null);
		} else {
			closeButton.setBackgroundDrawable(null);
		}
		closeButton.setOnClickListener(new CloseClickListener(this));
		final float dp = Resources.getSystem().getDisplayMetrics().density;
		int pxValue = (int) (50 * dp + 0.5f);
		final FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(pxValue, pxValue,
				Gravity.RIGHT);
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		FrameLayout closeButtonLayout = new FrameLayout(hostContext);
		closeButtonLayout.setLayoutParams(closeButtonLayoutParams);

		closeButtonLayout.addView(closeButton, closeParams);
		vg.addView(closeButtonLayout, closeButtonLayoutParams);
	}

	/**
	 * Method To Add View as child view to hold
	 * 
	 * @param v
	 */
	public void vAddView(View v) {
		// An AdContentView is ignored while an ad is already current, so it cannot replace the
		// current ad's views.
		if (currentAd != null && v instanceof AdContentView) {
			return;
		}
		try {
			prepareViews();
			// While the interstitial dialog is showing, new views go into it with a close button
			// instead of into this hidden view.
			if (interstitialDialog != null && interstitialDialog.isShowing()) {
				interstitialDialog.addViewWithCloseButton(v);
			} else {
				addView(v);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Close the current ad and send notification to the listeners
	 */
	public void vCloseView() {
		// Runs the teardown only once per fetch. It cleans up the renderer, stops fetching,
		// removes and hides the views and tells the listener, then clears and cancels the dialog,
		// signals the interstitial listener and drops any pending close-button task.
		EvsalinUtil.logMessage("Admofiview", Log.INFO, "vCloseView");
		// Re-enabled on every call, even when already closed, so the next ad gets a close button
		// again.
		closeButtonEnabled = true;
		if (!closed) {
			closed = true;
			try {
				if (currentAd != null && currentAd.adRenderer != null) {
					currentAd.adRenderer.vEvsalinCleanup();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			setFetchingAdsEnabled(false);
			removeAdViews();
			setVisibility(View.GONE);
			if (callback != null) {
				callback.onAdmCompleted(this);
			}
			try {
				if (interstitialDialog != null) {
					if (interstitialDialog.contentFrame != null) {
						interstitialDialog.contentFrame.removeAllViews();
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			try {
				// The dialog, if any, is cancelled, and the static interstitial listener closes a
				// full-screen activity.
				if (interstitialDialog != null) {
					interstitialDialog.cancel();
				}
				if (sInterstitialListener != null) {
					sInterstitialListener.onEvent("close");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (closeRunnable != null) {
					if (handler != null) {
						handler.removeCallbacks(closeRunnable);
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void vRemoveCloseButton() {
		// Only a button that is still attached is removed; the wrapping frame stays in its parent.
		if (this.closeButton != null && this.closeButton.getParent() != null) {
			try {
				if (this.closeButtonLayout != null) {
					this.closeButtonLayout.removeView(this.closeButton);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void vSendTracking(String trackingUrl, String message) {
		try {
			// Each URL is sent on its own new thread by TrackingTask, so this returns at once.
			new Thread(new TrackingTask(this, trackingUrl, message)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void vSendTracking(ArrayList trackingUrls, String message) {
		// One thread per URL through the single-URL overload; the list itself must not be null.
		for (int i = 0; i < trackingUrls.size(); i++) {
			vSendTracking((String) trackingUrls.get(i), message);
		}
	}

	public void vShowCustomAdapterAd() {
		try {
			renderType = currentAd.getRenderType();
			// Wallet ads, when a wallet exists, set the wallet provider and use an adapter key
			// with "i" appended, for example "xyz" becomes "xyzi".
			if (currentAd.getWalletType() > 0 && wallet != null) {
				this.wallet.setProvider(renderType);
				renderType += "i";
			}
			final CustomAdapterImpl adapterImplementer = CustomAdapterFactory.create(renderType,
					hostContext);
			// No adapter for the key reports failure code 0 and any exception code 3, and both
			// cause the next ad to be fetched.
			if (adapterImplementer != null) {
				adapterImplementer.loadAd(handler, this, currentAd, renderType);
				currentAd.adRenderer = adapterImplementer;
			} else {
				vThirdPartyAdFailed(currentAd.getRenderType(), 0);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			vThirdPartyAdFailed(currentAd.getRenderType(), 3);
		}
	}

	public void vThirdPartyAdFailed(String adtype) {
		// Always records failure code 4, for example "net" gives "net_x_4". The network name is
		// added to failedNetworks only when that string does not already contain it, and fetching
		// is re-enabled and a new ad requested.
		this.failureCode = adtype + "_x_" + 4;
		if (failedNetworks.indexOf(adtype) == -1) {
			failedNetworks += "_" + adtype;
		}
		currentAd.thirdPartyFailed = true;
		setFetchingAdsEnabled(true);
		fetchAd(false);
	}

	public void vThirdPartyAdFailed(String adtype, int failureCode) {
		try {
			// Records a failure such as "net_x_3", marks the ad as failed and starts the next
			// fetch right away; the whole step is wrapped so a missing current ad is only printed.
			this.failureCode = adtype + "_x_" + failureCode;
			if (failedNetworks.indexOf(adtype) == -1) {
				failedNetworks += "_" + adtype;
			}
			currentAd.thirdPartyFailed = true;
			setFetchingAdsEnabled(true);
			fetchAd(false);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
