package com.garbevel.googleplay.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the billing service gives them in JSON. */
public class SkuDetails {
	String mJson;
	String mSku;

	public SkuDetails(String json) throws JSONException {
		mJson = json;
		// A missing productId gives "", and every such entry shares that key in the inventory.
		mSku = new JSONObject(json).optString("productId");
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
