/*
 * A plain stand-in for a third-party ad network's adapter (the network's SDK can't be had), so
 * that the SDK's custom-adapter path runs here; it is used by the tests and the example and is
 * not part of the SDK. It "loads" the ad's own text and shows it in a dialog as the network's
 * interstitial; an ad with no text fails to load.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinView;

public class DemonetAdapter implements CustomAdapterImpl {

	final Context context;
	EvsalinView view;
	EvsalinAd ad;
	Dialog dialog;

	public DemonetAdapter(Context context) {
		this.context = context;
	}

	/** Like a network's load, this answers later, on the handler's thread. */
	public void loadAd(Handler handler, final EvsalinView view, EvsalinAd ad, final String renderType) {
		this.view = view;
		this.ad = ad;
		final boolean loaded = ad.getAdText().length() > 0;
		handler.post(new Runnable() {
			public void run() {
				if (loaded) {
					view.notifyListenerAdReady();
				} else {
					view.vThirdPartyAdFailed(renderType, 3);
				}
			}
		});
	}

	public boolean showinterstitial() {
		final TextView text = new TextView(context);
		text.setText(ad.getAdText());
		dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				view.vCloseView();
			}
		});
		dialog.show();
		view.sendImpressionTrack(ad);
		return true;
	}

	public void vEvsalinCleanup() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void onAdmDestroy() {
		vEvsalinCleanup();
	}
}
