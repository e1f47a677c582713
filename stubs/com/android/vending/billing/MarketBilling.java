/*
 * Stand-in for the Android Market in-app billing service, which can't be had here. A purchase
 * request answers unpaid; only a test's own call to answerPaidForTest makes it answer paid.
 */
package com.android.vending.billing;

import android.util.Log;

public final class MarketBilling {
	private static boolean sAnswerPaid = false;

	private MarketBilling() {
	}

	/** Returns true when the product was paid for. */
	public static boolean requestPurchase(String productId) {
		Log.d("MarketBilling", "purchase requested: " + productId + ", paid: " + sAnswerPaid);
		return sAnswerPaid;
	}

	public static void answerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}
}
