/*
 * Builds a banner's view in one of two ways. Markup is loaded into a WebView at once, on the
 * calling thread. Otherwise the banner image is downloaded and decoded on its own thread, and the
 * image view is added back on the handler's thread. Both paths end in show, which fills the frame,
 * hands it to the owning view, signals the handler and reports the ad ready. A failed download is
 * reported as a third-party failure instead.
 */
package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows a banner's image, downloaded from the ad's creative URL, or a markup ad's markup.
 */
class ImageAdView extends FrameLayout implements EvsalinListener {

	final EvsalinAd ad;
	final Handler handler;
	final EvsalinView view;
	private WebView markupView = null;

	ImageAdView(Context context, EvsalinAd ad, Handler handler, EventSink eventSink, EvsalinView view) {
		super(context);
		this.ad = ad;
		this.handler = handler;
		this.view = view;
		if (ad.isLoaddableViaMarkup()) {
			markupView = new WebView(context);
			markupView.loadDataWithBaseURL(null, ad.getMarkup(), "text/html", "UTF-8", null);
			show(markupView);
		} else {
			new Thread(new Runnable() {
				public void run() {
					download();
				}
			}, "EvsalinImageThread").start();
		}
	}

	private void download() {
		try {
			final InputStream in = EvsalinUtil.openStream(ad.getBannerUrl(), view.timeout);
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data that is not an image. Throwing here sends that
			// case down the same failure path as a network error.
			if (bitmap == null) {
				throw new IllegalStateException("not an image: " + ad.getBannerUrl());
			}
			// The ImageView is created inside the posted runnable, so the view work runs on the
			// handler's thread rather than on the download thread.
			handler.post(new Runnable() {
				public void run() {
					final ImageView image = new ImageView(getContext());
					image.setImageBitmap(bitmap);
					show(image);
				}
			});
		} catch (Exception e) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Banner download failed: " + e);
			// Reports the ad's network with code 3. show is never reached on this path, so no
			// ready event follows.
			view.vThirdPartyAdFailed(ad.getAdnetwork(), 3);
		}
	}

	private void show(View content) {
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.vAddView(this);
		handler.sendEmptyMessage(0);
		view.notifyListenerAdReady();
	}

	public void onAdmDestroy() {
		vEvsalinCleanup();
	}

	public void vEvsalinCleanup() {
		if (markupView != null) {
			markupView.destroy();
		}
	}
}
