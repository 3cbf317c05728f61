/*
 * Stand-in for the in-app billing helper's Purchase, which no registry serves: built from the
 * purchase JSON that the buy screen returns.
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mOriginalJson;
	String mSku;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
