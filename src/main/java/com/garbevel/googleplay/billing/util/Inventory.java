package com.garbevel.googleplay.billing.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a query found: the products' details and the verified purchases. */
public class Inventory {
	/**
	 * Both maps keep the order the service returned. A second entry for the same SKU replaces the
	 * first.
	 */
	Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails[] getSkuDetailsArray() {
		// Each call builds a new array, so changing it leaves the inventory as it was.
		return mSkuMap.values().toArray(new SkuDetails[0]);
	}

	public Purchase[] getSkuPurchasesArray() {
		return mPurchaseMap.values().toArray(new Purchase[0]);
	}
}
