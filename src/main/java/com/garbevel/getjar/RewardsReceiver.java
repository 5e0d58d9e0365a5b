/*
 * Receives the outcome bundles that the GetJar SDK reports for contexts created in
 * GarbevelGetjarFunctions and maps them onto that class's static state. Each value in the bundle
 * is checked by type: a successful purchase stores state 2 for its product, and a close triggers a
 * license check for the last product shown. Blacklist, unsupported-device and unknown results only
 * clear the busy flag and log. The loop stops at the first purchase success or close, so later
 * values in the same bundle are ignored.
 */
package com.garbevel.getjar;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.DeviceUnsupportedResponse;
import com.getjar.sdk.response.PurchaseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.getjar.sdk.utilities.Logger;

import java.util.Map;

/**
 * 
 * The GetJar Sdk present GetJar offer walls to the user for an application developer.
 * Depending on what is selected by the user, the results are captured and sent back
 * in this application's RewardsReceiver.
 *
 */
public class RewardsReceiver extends ResultReceiver
{
	Logger log = new Logger(this);
	/**
	 * Context used when storing product state; setUIInterface can replace it after construction.
	 */
	Context context;
	
	/**
	 * Creates a receiver without a Handler
	 * @param context Context used to store the product state
	 */
	public RewardsReceiver(Context context)
	{
		// With a null handler, onReceiveResult runs directly on whatever thread sends the result.
		super(null);
		
		this.context = context;
	}
	
	public void setUIInterface(Context context)
	{
		this.context = context;
	}

	/**
	 * Callback from GetJar SDK after presenting the GetJar offer walls to the user
	 */
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		for(String key : resultData.keySet())
		{
			Object result = resultData.get(key);

			if(result instanceof PurchaseSucceededResponse)
			{
				final PurchaseSucceededResponse psr = (PurchaseSucceededResponse) result;

				log.debug("onReceiveResult() -- OK: PurchaseSucceededResponse success (productName=" + psr.getProductName()
						+ ", amount=" + psr.getAmount()
						+ ", transactionId=" + psr.getTransactionId() + ")");

				// State 2 marks the product as licensed, and GetProductState returns it once
				// mIsBusy is cleared on the next line.
				GarbevelGetjarFunctions.SetProductState(context, psr.getProductId(), 2);
				GarbevelGetjarFunctions.mIsBusy = false;
				break;
			}
			else if(result instanceof BlacklistedResponse)
			{
				GarbevelGetjarFunctions.mIsBusy = false;
				log.debug(String.format("Callback from the GetJar SDK [%1$s] [%2$s]", result.getClass().getName(), ((BlacklistedResponse)result).getBlacklistType().name()));
			}
			else if (result instanceof CloseResponse)
			{
				GarbevelGetjarFunctions.mIsBusy = false;
				log.debug(String.format("Callback from the GetJar SDK [%1$s]", result.getClass().getName()));
				
				// Illustrates how to use Licensing instance 
				if (GarbevelGetjarFunctions.GETJAR_CONTEXT_ID != null && GarbevelGetjarFunctions.mProductID != null) {
					Licensing licensing = new Licensing(GetJarManager.retrieveContext(GarbevelGetjarFunctions.GETJAR_CONTEXT_ID));
					licensing.isUnmanagedProductLicensedAsync(
							GarbevelGetjarFunctions.mProductID,
							GarbevelGetjarFunctions.isUnmanagedProductLicensed
							);
				}
				break;
			}
			else if(PurchaseResponse.class.isAssignableFrom(result.getClass()))
			{
				
				log.debug(String.format("Callback from the GetJar SDK [%1$s] [itemCost:%2$d itemId:%3$s itemName:%4$s transactionId:%5$s]",
						result.getClass().getName(),
						((PurchaseResponse)result).getAmount(),
						((PurchaseResponse)result).getProductId(),
						((PurchaseResponse)result).getProductName(),
						((PurchaseResponse)result).getTransactionId()));
			}
			else if(result instanceof DeviceUnsupportedResponse)
			{
				GarbevelGetjarFunctions.mIsBusy = false;
				StringBuilder builder = new StringBuilder();

				// Each metadata entry is appended to the log text as a key=value line.
				Map<String, String> deviceMetadata = ((DeviceUnsupportedResponse)result).getDeviceMetadata();
				if(deviceMetadata != null)
				{
					builder.append("\r\ndeviceMetadata:");
					for(String deviceMetadataKey : deviceMetadata.keySet())
					{
						builder.append("\r\n");
						builder.append(deviceMetadataKey);
						builder.append("=");
						builder.append(deviceMetadata.get(deviceMetadataKey));
					}
				}

				log.debug(String.format("Callback from the GetJar SDK [%1$s] [%2$s]", result.getClass().getName(), builder.toString()));
			}
			else // don't know what to do with this
			{
				GarbevelGetjarFunctions.mIsBusy = false;

				log.debug(String.format("Callback from the GetJar SDK received unrecognized type [%1$s]", result.getClass().getName()));
				continue;
			}
		}
	}
}
