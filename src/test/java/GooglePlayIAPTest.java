/*
 * Tests GooglePlayIAP with its four native callbacks replaced by the Native shadow, which appends
 * one line per callback to Game.calls, so each test compares the ordered callback list. The
 * billing service is a StandInBillingService, bound only when init() runs. It reports billing
 * supported, details only for SKUs given to addSkuDetails, no purchases, a buy screen that
 * cancels, and code 8 for any consume. Inventory and consume callbacks are not delivered during
 * the call itself, so those tests poll with Game.await.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.garbevel.googleplay.billing.util.IabResult;
import com.garbevel.googleplay.billing.util.Purchase;
import com.garbevel.googleplay.billing.util.SkuDetails;
import com.garbevel.magicacademy.free.Main;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "GooglePlayIAP", shadows = GooglePlayIAPTest.Native.class)
public class GooglePlayIAPTest {
	@Implements(className = "GooglePlayIAP")
	public static class Native {
		@Implementation
		public void native_InitFinishedCallback(IabResult result) {
			Game.calls.add("init " + result.isSuccess());
		}

		@Implementation
		public void native_QueryInventoryFinishedCallback(IabResult result, SkuDetails[] inventory, Purchase[] purchases) {
			// Only the purchase count is recorded; the SKU details appear through their string
			// forms.
			Game.calls.add("inventory " + result.isSuccess() + " " + Arrays.toString(inventory) + " " + purchases.length);
		}

		@Implementation
		public void native_PurchaseFinishedCallback(IabResult result, Purchase info) {
			Game.calls.add("purchase " + result.isSuccess() + " " + info);
		}

		@Implementation
		public void native_ConsumeFinishedCallback(IabResult result, Purchase info) {
			Game.calls.add("consume " + result.getMessage());
		}
	}

	static final String KEY = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUE=";
	Main main;
	GooglePlayIAP iap = new GooglePlayIAP();
	StandInBillingService store;

	@Before
	public void startWithTheStoreBound() {
		main = Game.start();
		store = new StandInBillingService(main);
	}

	void init() {
		// The binding is registered here rather than in startWithTheStoreBound, so a test that
		// skips init() has no billing service to bind.
		shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		iap.GooglePlayIAP_Init(KEY);
		Game.idle();
	}

	@Test
	public void initReportsTheSetup() {
		init();
		assertEquals(List.of("init true"), Game.calls);
	}

	@Test
	public void callsDoNothingBeforeInitOrWithoutABillingService() throws Exception {
		Purchase purchase = new Purchase("{\"productId\":\"a\",\"purchaseToken\":\"t\"}", "");
		Runnable others = () -> {
			iap.GooglePlayIAP_LaunchPurchaseFlow("a", "");
			iap.GooglePlayIAP_QueryInventory("a");
			iap.GooglePlayIAP_Consume(purchase);
		};
		// Run before Init, then after an Init that finds no service and reports "init false".
		// Neither run yields a callback, even after 100 ms and an idle.
		others.run();
		iap.GooglePlayIAP_Init(KEY);
		Game.idle();
		others.run();
		Thread.sleep(100);
		Game.idle();
		assertEquals(List.of("init false"), Game.calls);
	}

	@Test
	public void purchaseEndsUnpaidAndAForgedOneFails() {
		init();
		iap.GooglePlayIAP_LaunchPurchaseFlow("gems", "order-1");
		// The request code of the purchase IntentSender, reused to answer both purchase flows.
		int request = shadowOf(main).getLastIntentSenderRequest().requestCode;
		// The cancelled result carries the buy screen's own intent with RESPONSE_CODE 1, reported
		// as a failed purchase with no Purchase.
		shadowOf(main).callOnActivityResult(request, Activity.RESULT_CANCELED, shadowOf(main).getNextStartedActivity());

		iap.GooglePlayIAP_LaunchPurchaseFlow("gems", "order-2");
		// An OK result whose data does not pass the signature check is also reported as a failure
		// with a null Purchase.
		shadowOf(main).callOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
		assertEquals(List.of("init true", "purchase false null", "purchase false null"), Game.calls);
	}

	@Test
	public void inventoryHasTheStoresDetailsAndNoPurchases() throws Exception {
		init();
		// Only "a" has details. Querying "a;b" returns just a's JSON, since the
		// semicolon-separated "b" is unknown, with 0 purchases.
		store.addSkuDetails("a", "{\"productId\":\"a\",\"price\":\"1.99\"}");
		iap.GooglePlayIAP_QueryInventory("a;b");
		Game.await(() -> Game.calls.size() == 2);
		assertEquals("inventory true [SkuDetails:{\"productId\":\"a\",\"price\":\"1.99\"}] 0", Game.calls.get(1));
	}

	@Test
	public void consumingWhatIsNotOwnedIsRefused() throws Exception {
		init();
		iap.GooglePlayIAP_Consume(new Purchase("{\"productId\":\"a\",\"purchaseToken\":\"t\"}", ""));
		Game.await(() -> Game.calls.size() == 2);
		// 8 is RESULT_ITEM_NOT_OWNED, the only code the store gives for consumePurchase.
		assertEquals("consume Error consuming sku a (response: 8)", Game.calls.get(1));
	}
}
