/*
 * Exposes offer-wall purchase, license and product-state calls to the native side as thin wrappers
 * that fetch the current activity and pass it to GarbevelGetjarFunctions, returning a neutral
 * value or doing nothing when no activity exists. GetJarInitLocalization creates the context whose
 * id and Localization are kept in that class's static fields, and GetJarSetDiscountAndMarkup
 * stores its limits the same way.
 */
import android.content.Context;
import android.util.Log;

import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.Localization;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.garbevel.getjar.GarbevelGetjarFunctions;
import com.garbevel.getjar.RewardsReceiver;

import java.util.HashMap;
import java.util.Map;

class GetJarOfferWall
{

	protected static Map<String, Boolean> mIsBusy = new HashMap<String, Boolean>();
	
	public int GetJarCheck(String skuId)
	{
		LoaderActivity activity = LoaderAPI.getActivity();
		// With no activity the product state reads as 0.
		if (activity == null)
			return 0;
		
		return GarbevelGetjarFunctions.GetProductState(activity, skuId);
	}
	
	public void GetJarCheckForLicense(String getjarKey, String encryptionPublicKey, String productId, boolean ensureUser)
	{
		LoaderActivity activity = LoaderAPI.getActivity();
		if (activity != null)
			GarbevelGetjarFunctions.checkForLicense(getjarKey, encryptionPublicKey, activity, productId, ensureUser);
	}
	
	public int GetJarBuy(String getjarKey, String encryptionPublicKey, String productId, String itemName, String itemDesc, int basePrice)
	{
		Context activity = LoaderAPI.getActivity();
		if (activity == null)
			return 1;

		// Looks up a drawable named getjar_icon in the app's own package; getIdentifier returns 0
		// when there is none, and that 0 is passed on as the image id.
		int imageId = activity.getResources().getIdentifier("getjar_icon", "drawable", activity.getPackageName());
		Log.v("GETJAR", "activity.getResources().getIdentifier imageId = " + imageId);
		
		// The product state is set to 1 before the offer screen is shown.
		GarbevelGetjarFunctions.SetProductState(activity, productId, 1); 
		Log.i("GETJAR", "GarbevelGetjarLayerActivity startActivity");
		GarbevelGetjarFunctions.GetJarShow(getjarKey,encryptionPublicKey,activity,productId, itemName, itemDesc, basePrice, imageId);
	
		return 0;
	}
	
	public void GetJarSetDiscountAndMarkup(float maxDiscount, float maxMarkup)
	{
		GarbevelGetjarFunctions.mMaxDiscount = maxDiscount;
		GarbevelGetjarFunctions.mMaxMarkup = maxMarkup;
	}
	
	public void GetJarInitLocalization(String key, String secret) {
		LoaderActivity activity = LoaderAPI.getActivity();
		if (activity == null)
			return;
		
		try {
			// The context is created first and its id stored, then the Localization is built from
			// the context retrieved by that id; an InterruptedException is only logged.
			GarbevelGetjarFunctions.GETJAR_CONTEXT_ID = GetJarManager.createContext(key, secret, activity, new RewardsReceiver(activity)).getGetJarContextId();
			GarbevelGetjarFunctions.localization = new Localization(GetJarManager.retrieveContext(GarbevelGetjarFunctions.GETJAR_CONTEXT_ID));
		} catch (InterruptedException e) {
			Log.e("GETJAR", "OfferWall Error");
			e.printStackTrace();
		}
	}
}
