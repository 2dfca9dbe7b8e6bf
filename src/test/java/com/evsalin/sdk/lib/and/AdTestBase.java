package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.evsalin.stubs.StubAdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the SDK as a publisher's activity would, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
	StubAdServer server;
	protected Activity activity;
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	final EvsalinViewCallback callback = new EvsalinViewCallback() {
		public void onAdmAdLoaded(EvsalinView view, boolean newAdLoaded) {
			heard.add("loaded:" + newAdLoaded);
		}

		public void onAdmAdReady(EvsalinView view) {
			heard.add("ready");
		}

		public void onAdmNoAd(EvsalinView view) {
			heard.add("noad");
		}

		public void onAdmErrorNoNetwork(EvsalinView view) {
			heard.add("nonetwork");
		}

		public void onAdmCompleted(EvsalinView view) {
			heard.add("completed");
		}
	};

	@Before
	public void startHost() throws Exception {
		server = StubAdServer.start(0);
		EvsalinConstants.AD_SERVER_URL = server.url();
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET");
		declare(EvsalinVideoActivity.class);
		declare(EvsalinActivity.class);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void declare(Class<? extends Activity> cls) {
		final ActivityInfo info = new ActivityInfo();
		info.name = cls.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
	}

	/** A view asking for the given ad type, and for the stand-in's ads of a kind when one is given. */
	EvsalinView fetch(int adType, String kind) {
		final EvsalinView view = new EvsalinView(activity, "app1", adType, callback);
		if (kind != null) {
			view.addCustomParameter("kind", kind);
		}
		view.startfetch();
		return view;
	}

	/** A view that has shown and closed a dialog interstitial, fetching again the stand-in's ads of a kind. */
	EvsalinView afterDialogAd(String kind) throws Exception {
		final EvsalinView view = fetch(2, null);
		waitToHear("ready");
		view.showInterstitial();
		((InterstitialDialog) ShadowDialog.getLatestDialog()).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle(); // the dismiss listener runs after a looper turn
		heard.clear();
		view.addCustomParameter("kind", kind);
		view.startfetch();
		return view;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		final long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	void waitToHear(final String event) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.contains(event);
			}
		});
	}
}
