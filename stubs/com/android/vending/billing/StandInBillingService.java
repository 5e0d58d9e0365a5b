// Stand-in for Google Play's billing service (a store, not rebuilt). It answers unpaid: billing is
// supported, SKU details exist only for products added by addSkuDetails (a test's own call), nothing
// is owned, a buy ends without payment, and consuming what is not owned fails.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Map<String, String> mSkuDetails = new LinkedHashMap<String, String>();

	public StandInBillingService(Context context) {
		mContext = context;
	}

	public void addSkuDetails(String sku, String detailsJson) {
		mSkuDetails.put(sku, detailsJson);
	}

	/**
	 * Any API version or type answers 0 here; Play answers 3 for a version it does not support.
	 */
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (mSkuDetails.containsKey(sku))
				details.add(mSkuDetails.get(sku));
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	/**
	 * The buy intent stands for Play's purchase screen, which is not rebuilt: the answer it gives
	 * back as the activity result is carried in the intent itself, a cancel without payment.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		Bundle result = response(RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return result;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
