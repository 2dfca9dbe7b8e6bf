package com.evsalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evsalin.sdk.lib.and.EvsalinActivity;
import com.evsalin.sdk.lib.and.EvsalinConstants;
import com.evsalin.sdk.lib.and.EvsalinVideoActivity;
import com.evsalin.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/**
 * Runs ExampleActivity on Robolectric, which stands in for the device and does the host app's
 * part (the INTERNET permission, the SDK's activities declared) and the device's (the media player
 * knows the stand-in's video, a video's surface appears, time passes), against the stand-in ad
 * server. The user closes the ad once it is shown, a video once a second of it has played. Ask for
 * another kind with -Dexample.kind=KIND.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	private EvsalinVideoActivity watching;

	@Test
	public void run() throws Exception {
		final StubAdServer server = StubAdServer.start(0);
		EvsalinConstants.AD_SERVER_URL = server.url();
		final Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0)); // video.mp4 lasts 2 s
		shadowOf(app).grantPermissions("android.permission.INTERNET");
		for (Class<?> cls : new Class<?>[] { EvsalinActivity.class, EvsalinVideoActivity.class }) {
			final ActivityInfo info = new ActivityInfo();
			info.name = cls.getName();
			info.packageName = app.getPackageName();
			shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		}
		final Intent intent = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_KIND,
				System.getProperty("example.kind"));
		final ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
		final long deadline = System.currentTimeMillis() + 20000;
		while (!example.isDone() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			closeWhatIsShown(app);
			Thread.sleep(20);
		}
		Thread.sleep(500); // the trackings sent at the close reach the server
		server.stop();
		if (!example.isDone()) {
			throw new AssertionError("the example did not finish");
		}
	}

	/** The user presses back on the interstitial, or on the SDK activity it started. */
	private void closeWhatIsShown(Application app) throws Exception {
		final Intent started = shadowOf(app).getNextStartedActivity();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (started != null && started.getComponent() != null) {
			final Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class);
			final Activity shown = Robolectric.buildActivity(cls, started).setup().get();
			final boolean video = shown instanceof EvsalinVideoActivity && showSurface(shown.getWindow().getDecorView());
			System.out.println("[example] the user sees " + started.getComponent().getShortClassName()
					+ (started.getData() != null ? " on " + started.getDataString() : "")
					+ (video ? " and watches the video" : " and presses back"));
			if (video) {
				watching = (EvsalinVideoActivity) shown;
			} else {
				shown.onBackPressed();
			}
		} else if (watching != null && watching.getCurrentPosition() >= 1000) {
			System.out.println("[example] the user watched a second of the video and presses back");
			watching.onBackPressed();
			watching = null;
		} else if (dialog != null && dialog.isShowing()) {
			System.out.println("[example] the user sees the interstitial and presses back");
			dialog.onBackPressed();
		}
	}

	/** The video's surface appears on the screen: its player prepares and plays. */
	private static boolean showSurface(View view) {
		if (view instanceof SurfaceView) {
			final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (showSurface(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}
}
