/*
 * Parses the purchase JSON once, in the constructor. It keeps the raw text and the signature next
 * to the fields it reads.
 */
package com.fenbetor.googlebilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play answers it: its JSON data and the signature of that data.
 */
public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mOrderId;
	String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// productId and purchaseToken are required, and their absence throws JSONException.
		// orderId is optional and is the empty string when absent.
		mSku = o.getString("productId");
		mOrderId = o.optString("orderId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}
}
