/*
 * Receives the outcomes of wallet transactions. Each method gets the view and a message; two also
 * get an EvsalinReward and one the exception raised.
 */
package com.evsalin.sdk.lib.and.offers;

import com.evsalin.sdk.lib.and.EvsalinView;

/**
 * What the publisher hears of the rewards wallet's transactions.
 */
public interface EvsalinOffersCallback {
	void onAdmWalletFailed(EvsalinView view, String message);

	void onAdmWalletException(EvsalinView view, Exception ex, String message);

	void onAdmWalletGetStatus(EvsalinView view, EvsalinReward reward, String message);

	void onAdmWalletTransactionSuccess(EvsalinView view, EvsalinReward reward, String message);
}
