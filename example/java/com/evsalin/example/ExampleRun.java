package com.evsalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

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

/**
 * Runs ExampleActivity on Robolectric, which stands in for the device and does the host app's
 * part (the INTERNET permission, the SDK's activities declared), against the stand-in ad server.
 * The user closes the ad once it is shown. Ask for another kind with -Dexample.kind=KIND.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		final StubAdServer server = StubAdServer.start(0);
		EvsalinConstants.AD_SERVER_URL = server.url();
		final Application app = RuntimeEnvironment.getApplication();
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
			shadowOf(Looper.getMainLooper()).idle();
			closeWhatIsShown(app);
			Thread.sleep(20);
		}
		server.stop();
		if (!example.isDone()) {
			throw new AssertionError("the example did not finish");
		}
	}

	/** The user presses back on the interstitial, or on the SDK activity it started. */
	private static void closeWhatIsShown(Application app) throws Exception {
		final Intent started = shadowOf(app).getNextStartedActivity();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (started != null && started.getComponent() != null) {
			System.out.println("[example] the user sees " + started.getComponent().getShortClassName()
					+ (started.getData() != null ? " on " + started.getDataString() : "") + " and presses back");
			final Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class);
			Robolectric.buildActivity(cls, started).setup().get().onBackPressed();
		} else if (dialog != null && dialog.isShowing()) {
			System.out.println("[example] the user sees the interstitial and presses back");
			dialog.onBackPressed();
		}
	}
}
