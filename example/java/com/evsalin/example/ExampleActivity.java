/*
 * Drives one run of the SDK from the publisher's side. onCreate builds the view, asks for an ad
 * and credits ten coins, and the callbacks carry the flow on from there. A ready ad is shown at
 * once, and a successful credit triggers a read of the wallet's status. Two volatile flags record
 * when the ad side and the wallet side have each reached an end, and isDone reports true only when
 * both have.
 */
package com.evsalin.example;

import android.app.Activity;
import android.os.Bundle;

import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.EvsalinViewCallback;
import com.evsalin.sdk.lib.and.offers.EvsalinOffersCallback;
import com.evsalin.sdk.lib.and.offers.EvsalinReward;

/**
 * A publisher's activity: it fetches an interstitial and shows it once ready, credits some coins
 * and reads the wallet's status, and prints every callback it hears.
 */
public class ExampleActivity extends Activity implements EvsalinViewCallback, EvsalinOffersCallback {
	/** The custom "kind" parameter to send, if any (the stand-in server answers an ad of that kind). */
	public static final String EXTRA_KIND = "kind";

	EvsalinView adView;
	/**
	 * Set by the SDK's callbacks and read by isDone from the test's thread, hence volatile. It
	 * becomes true on no fill, on no network, or when the ad is closed.
	 */
	volatile boolean adClosed = false;
	volatile boolean walletRead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adView = new EvsalinView(this, "example-app", 2, this, this);
		final String kind = getIntent().getStringExtra(EXTRA_KIND);
		if (kind != null) {
			adView.addCustomParameter("kind", kind);
		}
		adView.startfetch();
		// The credit alone never sets walletRead. Its success leads to getStatus in
		// onAdmWalletTransactionSuccess, and only that status, or a failure or exception callback,
		// ends the wallet side.
		adView.getWalletInstance().addPoints("coins", 10);
	}

	public boolean isDone() {
		return adClosed && walletRead;
	}

	private static void print(String line) {
		System.out.println("[example] " + line);
	}

	public void onAdmAdLoaded(EvsalinView view, boolean newAdLoaded) {
		print("onAdmAdLoaded: " + (newAdLoaded ? "an ad of render type " + view.getAdInstance().getRenderType()
				: "no fill"));
		// Only a no-fill answer (newAdLoaded false) ends the ad side here. A loaded ad ends it
		// later through onAdmCompleted, and the OR keeps an earlier true from being cleared.
		adClosed = adClosed || !newAdLoaded;
	}

	public void onAdmAdReady(EvsalinView view) {
		print("onAdmAdReady: showing the interstitial");
		view.showInterstitial();
	}

	public void onAdmNoAd(EvsalinView view) {
		print("onAdmNoAd");
	}

	public void onAdmErrorNoNetwork(EvsalinView view) {
		print("onAdmErrorNoNetwork");
		adClosed = true;
	}

	public void onAdmCompleted(EvsalinView view) {
		print("onAdmCompleted: the ad was closed");
		adClosed = true;
	}

	public void onAdmWalletFailed(EvsalinView view, String message) {
		print("onAdmWalletFailed: " + message);
		walletRead = true;
	}

	public void onAdmWalletException(EvsalinView view, Exception ex, String message) {
		print("onAdmWalletException: " + message + " (" + ex + ")");
		walletRead = true;
	}

	public void onAdmWalletGetStatus(EvsalinView view, EvsalinReward reward, String message) {
		print("onAdmWalletGetStatus: the balance is " + reward.getCurrencyValue());
		walletRead = true;
	}

	public void onAdmWalletTransactionSuccess(EvsalinView view, EvsalinReward reward, String message) {
		print("onAdmWalletTransactionSuccess: " + message + ", the balance is now " + reward.getCurrencyValue());
		// This status read is what finally sets walletRead, through onAdmWalletGetStatus or one of
		// the failure callbacks.
		view.getWalletInstance().getStatus();
	}
}
