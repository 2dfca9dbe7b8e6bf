/*
 * Runs one wallet action for a currency and a coin amount. When the wallet reports the network
 * type "offline", the amount is applied to the local record and nothing is sent. Otherwise every
 * parameter, including the pending offline coins, is encoded into a GET to the ad server's /wallet
 * path, and the JSON reply is passed to the wallet.
 */
package com.evsalin.sdk.lib.and.offers;

import com.evsalin.sdk.lib.and.EvsalinConstants;
import com.evsalin.sdk.lib.and.EvsalinUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Carries out a wallet transaction: offline on the local log, online on the wallet server.
 */
class RewardTransactionTask implements Runnable {

	final EvsalinWallet wallet;
	final String action;
	final String currency;
	final String coins;

	RewardTransactionTask(EvsalinWallet wallet, String action, String currency, String coins) {
		this.wallet = wallet;
		this.action = action;
		this.currency = currency;
		this.coins = coins;
	}

	@Override
	public void run() {
		if (EvsalinWallet.getNetworkType(wallet.context).equals("offline")) {
			wallet.applyTransaction(action, currency, Integer.parseInt(coins));
			return;
		}
		try {
			final String url = EvsalinConstants.AD_SERVER_URL + "/wallet?action=" + encode(action) + "&curr="
					+ encode(currency) + "&coins=" + encode(coins) + "&appid=" + encode(wallet.appId) + "&uid="
					+ encode(wallet.view.getUniqId()) + "&provider=" + encode(wallet.provider) + "&ftrac="
					+ encode(wallet.getOfflineCoins());
			wallet.handleServerResponse(new JSONObject(EvsalinUtil.httpGet(url, wallet.view.getTimeOut())));
		} catch (Exception e) {
			// A bad URL, a failed GET or an unparsable reply all end here as one "Transaction
			// Failed" callback.
			wallet.callback.onAdmWalletException(wallet.view, e, "Transaction Failed");
		}
	}

	/**
	 * Form encoding turns '&' into %26 and a space into '+', so a value cannot split or end the
	 * query.
	 */
	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}
}
