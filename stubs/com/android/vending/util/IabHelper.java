package com.android.vending.util;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Google Play in-app billing helper (billing is not served here): set-up
 * succeeds, and every purchase answers unpaid.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(boolean ok);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean paid, String purchaseToken);
	}

	public IabHelper(Context context) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(true);
	}

	public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(false, null);
	}
}
