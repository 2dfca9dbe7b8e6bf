/*
 * Tests the offers wallet by turning each callback into a tagged string in one shared list, so a
 * test can check which callbacks ran and in what order. The wallet answers later, so expect waits
 * on the list size before it compares. The tests cover credits, debits, a debit above the balance,
 * zero and negative rewards, a failed server answer, and a log of offline transactions that the
 * next online request applies.
 */
package com.evsalin.sdk.lib.and.offers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsalin.sdk.lib.and.AdTestBase;
import com.evsalin.sdk.lib.and.EvsalinConstants;
import com.evsalin.sdk.lib.and.EvsalinView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class EvsalinWalletTest extends AdTestBase {
	/**
	 * Synchronized because a callback may add to the list from another thread while the test
	 * thread polls its size.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Each callback records a prefix plus the reward's currency value, or the message or
	 * exception, so the list keeps the order in which the calls were made.
	 */
	final EvsalinOffersCallback offers = new EvsalinOffersCallback() {
		public void onAdmWalletFailed(EvsalinView view, String message) {
			events.add("failed:" + message);
		}

		public void onAdmWalletException(EvsalinView view, Exception ex, String message) {
			events.add("exception:" + ex);
		}

		public void onAdmWalletGetStatus(EvsalinView view, EvsalinReward reward, String message) {
			events.add("status:" + reward.getCurrencyValue());
		}

		public void onAdmWalletTransactionSuccess(EvsalinView view, EvsalinReward reward, String message) {
			events.add("success:" + reward.getCurrencyValue());
		}
	};

	/** A fixed user id, so the advertising id lookup cannot change it between transactions. */
	@Before
	public void fixUser() {
		EvsalinConstants.GOOGLE_ADVERTISING_ID = "user1";
	}

	/**
	 * Makes a new view each time. The offline test relies on a second wallet seeing the log that
	 * the first one kept.
	 */
	EvsalinWallet wallet() {
		return new EvsalinView(activity, "w1", 0, null, offers).getWalletInstance();
	}

	/** Waits for as many events as given, then checks them all. */
	void expect(String... expected) throws Exception {
		// Waits only until the count is reached. The equality check then fails on any extra or
		// reordered event.
		waitFor(() -> events.size() >= expected.length);
		assertEquals(Arrays.asList(expected), events);
	}

	@Test
	public void creditThenStatusShowsTheNewBalance() throws Exception {
		final EvsalinWallet wallet = wallet();
		wallet.addPoints("coins", 10);
		expect("success:10");
		wallet.getStatus();
		// Events pile up across a test, so each expect lists the whole history so far.
		expect("success:10", "status:10");
	}

	@Test
	public void debitWithinTheBalanceSucceedsAndAboveItFailsBeforeAnyRequest() throws Exception {
		final EvsalinWallet wallet = wallet();
		wallet.addPoints("coins", 10);
		expect("success:10");
		wallet.consumePoints("coins", 4);
		expect("success:10", "success:6");
		wallet.consumePoints("coins", 7);
		// Has no wait: the failure must already be in the list when consumePoints returns. A debit
		// of 7 is above the balance of 6, so it is refused without a request.
		assertEquals(Arrays.asList("success:10", "success:6", "failed:Balance Too Low"), events);
	}

	@Test
	public void offlineTransactionsAreKeptAndAppliedAtTheNextOnlineOne() throws Exception {
		final ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the wallet works offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		final EvsalinWallet offline = wallet();
		offline.addPoints("coins", 10);
		expect("success:10");
		waitFor(() -> offline.getOfflineCoins().equals("c10,"));
		offline.consumePoints("coins", 3);
		expect("success:10", "success:7");
		// Each entry is c (credit) or d (debit), then the amount and a comma: crediting 10 and
		// debiting 3 gives "c10,d3,".
		waitFor(() -> offline.getOfflineCoins().equals("c10,d3,"));
		shadowOf(cm).setActiveNetworkInfo(network);
		final EvsalinWallet online = wallet();
		online.getStatus();
		// 7 is 10 - 3, so the log was applied with this request.
		expect("success:10", "success:7", "status:7");
		online.getStatus();
		// Still 7, so the log is not applied a second time.
		expect("success:10", "success:7", "status:7", "status:7");
	}

	@Test
	public void rewardIsCreditedButNotZeroOrNegative() throws Exception {
		final EvsalinWallet wallet = wallet();
		wallet.notifyListenerRewardSuccess(new EvsalinReward("coins", 0, true, ""));
		wallet.notifyListenerRewardSuccess(new EvsalinReward("coins", -5, true, ""));
		wallet.notifyListenerRewardSuccess(new EvsalinReward("coins", 5, true, ""));
		// Only the reward of 5 shows up: the zero and negative rewards add no event, neither
		// success nor failure.
		expect("success:5");
		wallet.getStatus();
		expect("success:5", "status:5");
	}

	@Test
	public void failedServerAnswerIsReportedOnce() throws Exception {
		wallet().handleServerResponse(new JSONObject("{\"action\":\"debit\",\"status\":\"failed\",\"coins\":\"0\"}"));
		// Checked without waiting, so the failure is reported from within handleServerResponse.
		assertEquals(Arrays.asList("failed:Transaction Failed"), events);
	}
}
