/*
 * Wraps the GetJar SDK to show an offer page for one product and to record whether that product is
 * licensed. GetJarShow and checkForLicense each create a GetJar context that reports to a
 * RewardsReceiver, and they keep its id, the caller's context and the product id in static fields
 * that the receiver and the shared license listener read later. GetJarShow first obtains a user
 * asynchronously and calls itself again once one is known, and only then shows the page at a
 * recommended price. Product state is stored per product in private shared preferences, and
 * mIsBusy takes precedence on reads, so callers see 1 while a flow is running; 2 is written once a
 * license is confirmed.
 */
package com.garbevel.getjar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.License;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.listener.IsUnmanagedProductLicensedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

public class GarbevelGetjarFunctions
{
	/**
	 * Holds the context from the latest GetJarShow or checkForLicense call; isOnline, Toast and
	 * the license listener all read it, and Toast casts it to Activity.
	 */
	private static Context mContext = null;
	
	public static boolean mIsBusy = false;
	public static float mMaxDiscount = 0;
	public static float mMaxMarkup = 0;
	public static Localization localization = null;
	public static String GETJAR_CONTEXT_ID = null;
	public static String mProductID = null;
	public static UserAuth userAuth = null;
	public static User currentUser = null;
	
	public static int GetJarShow( final String getjarKey, final String encryptionPublicKey, final Context context, final String prodID , final String itemName, final String itemDesc, 
								  final int basePrice, final int imageResId)
	{
		try
		{
			Log.i("GETJAR","GarbevelGetjarLayerActivity.GetJarShow");
	
			mIsBusy = true;
			mContext = context;
			mProductID = prodID;
			
			// Create GetJar instance
			RewardsReceiver receiver = new RewardsReceiver(context);
			com.getjar.sdk.GetJarContext gjarContext = GetJarManager.createContext(getjarKey, encryptionPublicKey, context, receiver);
			GETJAR_CONTEXT_ID = gjarContext.getGetJarContextId();

			
			// With no user yet, the SDK is asked to pick an account and the callback stores the
			// user, then re-runs GetJarShow with the same arguments so the second pass takes the
			// page branch. mIsBusy is cleared on this pass because no page has been shown yet.
			if (currentUser == null) {
				if(isOnline())
				{
					userAuth = new UserAuth(GetJarManager.retrieveContext(GETJAR_CONTEXT_ID));
					userAuth.ensureUserAsync(
							"Please select an account to use with Getjar.",
							new EnsureUserAuthListener() {
								public void userAuthCompleted(
										User currentUser ) {
									if (currentUser != null) {
										GarbevelGetjarFunctions.currentUser = currentUser;
										GetJarShow(getjarKey, encryptionPublicKey, context, prodID, itemName, itemDesc, basePrice, imageResId);
									}
								}
					
					});
				} else {
					Toast("Please check your Internet connection.");
				}
				mIsBusy = false;
			}  else {
				// The page receives the recommended price.
				long recommendedPrice = GetJarRecommendedPrice(basePrice);
				
				
				// Present the GetJar App Offer Walls to the user
				GetJarPage gjPage = new GetJarPage(GetJarManager.retrieveContext(GETJAR_CONTEXT_ID));
				// The price comes from GetJarRecommendedPrice; results of the page go to the
				// RewardsReceiver given to createContext above.
				gjPage.setLicensableProduct(prodID, itemName, itemDesc, recommendedPrice, imageResId, License.LicenseScope.USER);
				gjPage.showPage();
			}
		}
		catch(Exception ex)
		{
			Log.e("GETJAR", "OfferWall Error");
			ex.printStackTrace();
		}
		
		
		// Returns 0 in every case, including failures caught above, so the value says nothing
		// about the outcome.
		return 0;
	}
	
	/**
	 * Returns basePrice unchanged when no localization has been set or the lookup throws; for
	 * example, a base of 100 with localization null gives 100. When both mMaxDiscount and
	 * mMaxMarkup are 0, the single-argument Pricing is used; otherwise both bounds are passed to
	 * the SDK.
	 */
	private static int GetJarRecommendedPrice(int basePrice)
	{
		try
		{
			if(localization == null)
				return basePrice;
			
			Collection<Pricing> pricings = new ArrayList<Pricing>();
			Pricing pricing;
			if(mMaxDiscount ==0 && mMaxMarkup == 0)
				pricing = new Pricing(basePrice);
			else
				pricing = new Pricing(basePrice, mMaxDiscount, mMaxMarkup);
			pricings.add(pricing);
			return localization.getRecommendedPrices(pricings).getRecommendedPrice(pricing);
		}
		catch (InterruptedException e)
		{
			Log.e("GETJAR", "OfferWall Error");
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			Log.e("GETJAR", "OfferWall Error");
			e.printStackTrace();
		}
		return basePrice;
	}
	
	/**
	 * State 1 only raises mIsBusy and stores nothing; any other value clears mIsBusy and stores
	 * the value for prodID.
	 */
	public static void SetProductState(Context context, String prodID, int state)
	{
		String pref_name = "GETJAR";
		// The application context is used so the preferences do not depend on the lifetime of an
		// activity.
		context = context.getApplicationContext();
		if (context != null)
		{
			if (state == 1) // if active
			{
				mIsBusy = true;
			}
			else
			{
				mIsBusy = false;
				SharedPreferences prefs = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The key is the fixed prefix plus the product id, e.g. "GETJAR_GARBEVEL" +
				// "coins".
				editor.putInt("GETJAR_GARBEVEL" + prodID, state);
				editor.commit();
			}
		}
	}
	
	/**
	 * A busy flow reports 1 without reading storage; otherwise the stored value is returned, or 0
	 * if none was saved. For example, after SetProductState(ctx, "coins", 2) with mIsBusy false,
	 * this returns 2.
	 */
	public static int GetProductState(Context context, String prodID)
	{
		int ret = 0;
		String pref_name = "GETJAR";
		context = context.getApplicationContext();
		if (context == null)
			ret = 0;
		else if (mIsBusy)
			ret = 1;
		else
		{
			SharedPreferences prefs = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
			ret = prefs.getInt("GETJAR_GARBEVEL" + prodID, 0);
		}
		
		return ret;
	}
	
	/**
	 * Shared by checkForLicense and by the close handling in RewardsReceiver; a true result stores
	 * state 2 for the product through mContext, while false leaves the stored state as it is.
	 */
	public static IsUnmanagedProductLicensedListener isUnmanagedProductLicensed = new IsUnmanagedProductLicensedListener()
	{
		public void isUnmanagedProductLicensedEvent(final String product, final Boolean isLicensed)
		{
			Log.d("GETJAR", "GarbevelGetjarLayerActivity isUnmanagedProductLicensedListener isLicensed = " + isLicensed);
			if (isLicensed && mContext != null)
				SetProductState(mContext, product, 2);
		}
	};
	
	/**
	 * When ensureUser is true, a second license query is issued after a user is chosen, in
	 * addition to the immediate query at the end, which runs whether or not a user exists.
	 */
	public static void checkForLicense(final String getjarKey, final String encryptionPublicKey, final Context context, final String productID, boolean ensureUser) {
		try
		{
			RewardsReceiver receiver = new RewardsReceiver(context);
			mContext = context;
			com.getjar.sdk.GetJarContext gjarContext = GetJarManager.createContext(getjarKey, encryptionPublicKey, context, receiver);
			GETJAR_CONTEXT_ID = gjarContext.getGetJarContextId();

			final Licensing licensing = new Licensing(GetJarManager.retrieveContext(GETJAR_CONTEXT_ID));
			
			if (ensureUser) {
				
				userAuth = new UserAuth(GetJarManager.retrieveContext(GETJAR_CONTEXT_ID));
				userAuth.ensureUserAsync(
						"Please select an account to use with Getjar.",
						new EnsureUserAuthListener() {
							public void userAuthCompleted(User currentUser) {
								if (currentUser != null) {
									licensing.isUnmanagedProductLicensedAsync(productID, isUnmanagedProductLicensed);
								}
							}
				});
			}
			licensing.isUnmanagedProductLicensedAsync(productID, isUnmanagedProductLicensed);
		}
		catch (Exception e)
		{
			Log.e("GETJAR", "OfferWall Error", e);
		}
	}
	
	/**
	 * Returns false when no context has been stored yet or when there is no active network that is
	 * connected or connecting.
	 */
	public static boolean isOnline()
	{
		if(mContext == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;
		return false;
	}
	/**
	 * Posts the toast to the UI thread so it can be called from any thread; nothing is shown when
	 * no context is stored.
	 */
	private static void Toast(final String message)
	{
		final Activity  activity =  (Activity) mContext;
		if(activity != null)
			activity.runOnUiThread(new Runnable() {
			    public void run() {
			        Toast.makeText(activity, message,Toast.LENGTH_SHORT).show();
			    }
			});
	}
}
