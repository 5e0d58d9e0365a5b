package com.garbevel.googleplay.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service gives it: its JSON data and the signature over that data. */
public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mToken;

	/**
	 * A failure here is caught by the verifier, which then treats the purchase as not verified.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// A missing productId gives "". The token is taken from "token", then "purchaseToken",
		// then "".
		mSku = o.optString("productId");
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		// The JSON shown is the signed original.
		return "Purchase:" + mOriginalJson;
	}
}
