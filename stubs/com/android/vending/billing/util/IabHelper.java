/*
 * Stand-in for the in-app billing helper (IabHelper) and the store behind it, which are not
 * rebuilt here. It answers unpaid: it never makes a purchase by itself; only the buy screen's
 * RESULT_OK answer with the purchase JSON does. There is no key and no signature check.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	// the store's package and its buy screen
	static final String STORE_PACKAGE = "com.android.vending";
	static final String ACTION_BUY = "com.android.vending.billing.BUY";
	static final String TAG = "IabHelper";

	Context mContext;
	boolean mDebugLog = false;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener = null;
	// SKUs bought and not yet consumed
	final Set<String> mOwned = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is ignored here, unlike the real IabHelper, which keeps it to verify purchase
	 * signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * This stub answers at once from a package lookup, before returning; the real helper binds to
	 * the billing service and, when it can, answers once connected.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		IabResult result;
		try {
			mContext.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		} catch (PackageManager.NameNotFoundException e) {
			result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		logDebug(result.toString());
		listener.onIabSetupFinished(result);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (mOwned.contains(sku)) {
			logDebug("Item already owned: " + sku);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku), null);
			return;
		}
		logDebug("Launching buy screen for " + sku + ", request code " + requestCode);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_BUY).setPackage(STORE_PACKAGE).putExtra("ITEM_ID", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(RESPONSE_INAPP_PURCHASE_DATA)) {
			try {
				purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
			} catch (JSONException e) {
				logDebug("Bad purchase data: " + e);
			}
		}
		IabResult result;
		if (purchase != null) {
			mOwned.add(purchase.getSku());
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		logDebug(result.toString());
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * This stub consumes and calls the listener before returning; the real consumeAsync works on a
	 * background thread and calls back later.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		mOwned.remove(purchase.getSku());
		logDebug("Consumed " + purchase.getSku());
		if (listener != null) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		}
	}
}
