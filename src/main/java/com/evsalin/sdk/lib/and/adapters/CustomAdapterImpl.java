package com.evsalin.sdk.lib.and.adapters;

import android.os.Handler;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinListener;
import com.evsalin.sdk.lib.and.EvsalinView;

/**
 * A third-party network's adapter. It loads the network's ad for the given render type and
 * reports to the view: notifyListenerAdReady when loaded, vThirdPartyAdFailed when not.
 */
public interface CustomAdapterImpl extends EvsalinListener {
	void loadAd(Handler handler, EvsalinView view, EvsalinAd ad, String renderType);
}
