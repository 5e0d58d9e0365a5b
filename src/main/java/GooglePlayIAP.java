/*
 * Wraps an IabHelper for Google Play billing: init creates the helper and starts setup, and each
 * later request is ignored until the setup callback marks the object inited. Each helper callback
 * is logged and forwarded to a native method, with UnsatisfiedLinkError swallowed so a missing
 * native library only drops the result. mInitInProgress keeps repeated init calls from creating a
 * second helper while setup is pending, and a failed setup leaves mInited false so init can be
 * tried again.
 */
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.garbevel.activityhandlers.GooglePlayIAPActivityHandler;
import com.garbevel.googleplay.billing.util.IabHelper;
import com.garbevel.googleplay.billing.util.IabResult;
import com.garbevel.googleplay.billing.util.Inventory;
import com.garbevel.googleplay.billing.util.Purchase;
import com.garbevel.googleplay.billing.util.SkuDetails;

import java.util.Arrays;
import java.util.List;

class GooglePlayIAP implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener
{
	protected final static String TAG = "GooglePlayIAP";
	
	/**
	 * Created by GooglePlayIAP_Init and also registered with GooglePlayIAPActivityHandler.
	 */
	IabHelper mHelper;
	
	/**
	 * Volatile so a change made in a callback is seen by the thread that next calls a request
	 * method.
	 */
	protected volatile boolean mInited = false;
	protected volatile boolean mInitInProgress = false;
	
	private void Trace(String msg)
	{
		Log.i(TAG, msg);
	}
	
	public void GooglePlayIAP_Init(String key)
	{
		LoaderActivity activity = LoaderAPI.getActivity();
		if (activity == null || mInitInProgress || mInited)
			return;
		
		mHelper = new IabHelper(activity, key);
		mHelper.enableDebugLogging(true, TAG);
		GooglePlayIAPActivityHandler.SetIabHelper(mHelper);
		
		mInitInProgress = true;
		mHelper.startSetup(this);
	}
	
	public void GooglePlayIAP_LaunchPurchaseFlow(String sku, String payload)
	{
		LoaderActivity activity = LoaderAPI.getActivity();
		if (activity == null || !mInited)
			return;
		
		mHelper.launchPurchaseFlow(activity,
				sku, 10001, this, payload);
	}
	
	public void GooglePlayIAP_QueryInventory(String skus)
	{
		if (!mInited)
			return;
		
		// SKUs arrive as one semicolon-separated string, e.g. "coins;gems" becomes [coins, gems];
		// true asks for SKU details as well as purchases.
		List skuList = Arrays.asList(skus.split(";"));
		mHelper.queryInventoryAsync(true, skuList, this);
	}
	
	public void GooglePlayIAP_Consume(Purchase purchase)
	{
		if (!mInited)
			return;
		
		// The outcome comes back through onConsumeFinished.
		mHelper.consumeAsync(purchase, this);
	}
	
	// IabHelper.QueryInventoryFinishedListener
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv)
	{
		Trace("onQueryInventoryFinished. Result="+result.getMessage());
		
		try
		{
			// A null inventory is passed on as two null arrays, with the result still reported.
			if (inv != null)
				native_QueryInventoryFinishedCallback(result, inv.getSkuDetailsArray(), inv.getSkuPurchasesArray());
			else
				native_QueryInventoryFinishedCallback(result, null, null);
		}
		catch(UnsatisfiedLinkError e) {}
	}

	// IabHelper.OnIabPurchaseFinishedListener
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	{
		Trace("onIabPurchaseFinished. Result="+result.getMessage());
		
		try {native_PurchaseFinishedCallback(result, purchase);} catch(UnsatisfiedLinkError e) {}
	}

	// IabHelper.OnIabSetupFinishedListener
	@Override
	public void onIabSetupFinished(IabResult result)
	{
		Trace("onIabSetupFinished. Result="+result.getMessage());
		
		// The native side is told before mInited changes, so a request made from inside that
		// callback is still ignored.
		try {native_InitFinishedCallback(result);} catch(UnsatisfiedLinkError e) {}
		
		if (!result.isSuccess())
			mInited = false;
		else
			mInited = true;
		
		// Cleared on both outcomes, so after a failure GooglePlayIAP_Init may start again with a
		// new helper.
		mInitInProgress = false;
	}
	
	// IabHelper.OnConsumeFinishedListener
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result)
	{	
		Trace("onConsumeFinished. Result="+result.getMessage());
		
		try {native_ConsumeFinishedCallback(result, purchase);} catch(UnsatisfiedLinkError e) {}
	}

    // IabSetup callback.
    public native void native_InitFinishedCallback(IabResult result);
    //QueryInventory callback.
    public native void native_QueryInventoryFinishedCallback(IabResult result, SkuDetails[] inventory, Purchase[] purchases);
	// IabPurchase callback
    public native void native_PurchaseFinishedCallback(IabResult result, Purchase info);
	// IabConsume callback
    public native void native_ConsumeFinishedCallback(IabResult result, Purchase info);

}
