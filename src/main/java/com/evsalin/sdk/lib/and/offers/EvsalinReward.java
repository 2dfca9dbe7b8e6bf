package com.evsalin.sdk.lib.and.offers;

/**
 * A wallet transaction's outcome: the currency, the balance or reward, and a message.
 */
public class EvsalinReward {
	private final String currencyName;
	private final int currencyValue;
	final boolean success;
	private final String message;

	public EvsalinReward(String currencyName, int currencyValue, boolean success, String message) {
		this.currencyName = currencyName;
		this.currencyValue = currencyValue;
		this.success = success;
		this.message = message;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public int getCurrencyValue() {
		return currencyValue;
	}

	public String getMessage() {
		return message;
	}
}
