/*
 * Drives Google Play in-app billing for one-time items over the bound IInAppBillingService.
 * startSetup binds the service and checks support, launchPurchaseFlow opens the buy screen, and
 * handleActivityResult takes its answer. queryInventoryAsync and consumeAsync call the service on
 * new threads and post their results to the main thread. Only a successful setup sets mService, so
 * the other calls need setup to have succeeded first. Every purchase passes verifiedPurchase
 * before it reaches a listener or an Inventory.
 */
package com.garbevel.googleplay.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, version 3. Each purchase must verify against the
 * app's public key (base64, X.509) before it is reported as bought or owned.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The negative codes are set only by this helper's own failure paths, not read from the
	 * service.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Sent as the API level with every service call; "inapp" is the only item type queried.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so the listeners of the async methods run on the main thread,
	 * whichever thread built the helper.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";

	/**
	 * The request code and listener of the purchase in flight; a new launch overwrites both, so
	 * only the latest purchase gets an answer.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context rather than the caller's, so holding the helper does not
		// hold an activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(mDebugTag, msg);
	}

	/** Binds the billing service and checks that it supports in-app items; the result goes to the listener. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				IabResult result;
				// Runs when Play's service binds, so the listener hears the outcome from here and
				// not from startSetup itself.
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					if (mService == null) {
						result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
								"Billing service unavailable on device.");
					} else {
						// Any non-zero answer becomes a failed result that carries that code.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
								ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful." : "Error checking for billing v3 support.");
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up billing.");
				}
				// On failure mService is cleared, so the helper stays in the not-set-up state.
				if (!result.isSuccess())
					mService = null;
				logDebug("Setup finished: " + result.getMessage());
				listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// A false return means no connection will follow, so the listener is called right away;
		// true means the answer comes later through onServiceConnected.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
	}

	/** Starts Play's purchase screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// A missing RESPONSE_CODE in the answer counts as OK.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Saved before the screen starts, so that handleActivityResult can match the request
			// code and find the listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The zeros are the flags mask, the flag values and the extra flags; the answer
			// arrives later through the activity's onActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/** Takes the purchase screen's answer; returns false for a result that is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no purchase in flight, returns false, so the activity
		// handles the result itself.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so a repeated delivery of the same result returns false and
		// the listener is told only once.
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		logDebug("Purchase result: " + resultCode + ", response " + response);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE"));
			if (purchase == null)
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed."), null);
			else
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			// Example: the user backs out, so resultCode is RESULT_CANCELED with no RESPONSE_CODE;
			// response reads 0 and the listener gets -1005. A non-zero service code is passed on
			// unchanged.
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
					? IABHELPER_USER_CANCELLED : response, "Purchase not completed."), null);
		}
		return true;
	}

	/** Reads the owned items and, when asked, the details of the given products, off the UI thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// Filled by the worker thread and handed to the listener only on success; on
				// failure the listener gets null.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
					// Details are fetched only if reading the owned items succeeded and the caller
					// asked for them; moreSkus must then be non-null, because it is copied into a
					// new list.
					if (result.isSuccess() && querySkuDetails)
						result = querySkuDetails(inv, moreSkus);
				} catch (Exception e) {
					// Any exception, including a failed remote call or JSON that does not parse,
					// ends the query with -1001.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	IabResult queryPurchases(Inventory inv) throws Exception {
		String continueToken = null;
		// Owned items come in pages, and the loop asks again with each continuation token until
		// that token is null or empty.
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
					continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> purchaseData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are paired by index. A purchase that fails verification
			// is logged and skipped, and a later purchase with the same SKU replaces the earlier
			// one.
			for (int i = 0; i < purchaseData.size(); ++i) {
				Purchase purchase = verifiedPurchase(purchaseData.get(i), signatures.get(i));
				if (purchase != null)
					inv.mPurchaseMap.put(purchase.getSku(), purchase);
				else
					logDebug("Purchase signature verification failed, not adding item: " + purchaseData.get(i));
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	IabResult querySkuDetails(Inventory inv, List<String> skus) throws Exception {
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
				querySkus);
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return new IabResult(response, "Error refreshing inventory (querying prices of items).");
		// Each entry is one product's JSON; an entry without productId is stored under the empty
		// string.
		for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
			SkuDetails details = new SkuDetails(json);
			inv.mSkuMap.put(details.getSku(), details);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Consumes the purchase off the UI thread; the listener hears the billing service's answer. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// The listener gets whatever response code the service gives, with a message
					// that names the SKU.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(),
							purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"Remote exception while consuming sku " + purchase.getSku());
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** A missing response code means OK, as the billing service sends it. */
	static int getResponseCode(Bundle bundle) {
		// Reads any Number, so an Integer and a Long both work; a null bundle, or a missing or
		// non-numeric value, gives 0.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	/** The purchase, when its signature verifies against the app's public key; null otherwise. */
	Purchase verifiedPurchase(String purchaseData, String signature) {
		try {
			// The public key is decoded from base64 on every call and checked against the
			// signature over the purchase JSON's UTF-8 bytes.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(purchaseData, signature) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
