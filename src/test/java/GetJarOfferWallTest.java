/*
 * Exercises GetJarOfferWall against the SDK classes in an activity started as Android starts it.
 * Purchases go through buy, and SDK answers are injected by respond, which hands a serialized
 * Response to a RewardsReceiver bound to Main. GetJarCheck is read as a state code. The tests
 * expect 0 before anything happens, 1 whenever GarbevelGetjarFunctions.mIsBusy is set, and 2 for a
 * product once a PurchaseSucceededResponse for it has been received.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.garbevel.getjar.GarbevelGetjarFunctions;
import com.garbevel.getjar.RewardsReceiver;
import com.garbevel.magicacademy.free.Main;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.RecommendedPrices;
import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.DeviceUnsupportedResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.getjar.sdk.response.Response;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GetJarOfferWallTest {
	Main main;
	GetJarOfferWall wall = new GetJarOfferWall();

	/**
	 * currentUser, mIsBusy and the discount and markup are static, so they are reset before each
	 * test to keep one test's purchase from leaking into the next.
	 */
	@Before
	public void startSignedOut() {
		main = Game.start();
		GarbevelGetjarFunctions.currentUser = null;
		GarbevelGetjarFunctions.mIsBusy = false;
		wall.GetJarSetDiscountAndMarkup(0, 0);
	}

	void buy() {
		assertEquals(0, wall.GetJarBuy("key", "secret", "sword", "Sword", "A sharp sword", 100));
	}

	void respond(Response response) {
		Bundle result = new Bundle();
		result.putSerializable("response", response);
		// RewardsReceiver.send delivers result code 0 with the bundle, and the Response travels
		// under the "response" key.
		new RewardsReceiver(main).send(0, result);
	}

	@Test
	public void initLocalizationKeepsTheContextsLocalization() {
		wall.GetJarInitLocalization("key", "secret");
		assertNotNull(GetJarManager.retrieveContext(GarbevelGetjarFunctions.GETJAR_CONTEXT_ID));
		assertNotNull(GarbevelGetjarFunctions.localization);
	}

	@Test
	public void buySignsInShowsTheWallAndEndsUnpaid() {
		wall.GetJarInitLocalization("key", "secret");
		buy();
		Game.idle();
		// The buy opens the wall page, whose intent carries the product id, the price and the
		// icon's resource id, looked up by name.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("sword", page.getStringExtra("productId"));
		assertEquals(100, page.getLongExtra("price", 0));
		assertEquals(main.getResources().getIdentifier("getjar_icon", "drawable", main.getPackageName()),
				page.getIntExtra("imageResId", 0));
		// The first buy has run on the looper and ended unpaid, so the state is 0. A second buy
		// reads 1 until the main looper runs its queued work, and then reads 0 again.
		assertEquals(0, wall.GetJarCheck("sword"));
		buy();
		assertEquals(1, wall.GetJarCheck("sword"));
		Game.idle();
		assertEquals(0, wall.GetJarCheck("sword"));
	}

	@Test
	public void buyWithoutNetworkAsksToCheckTheConnection() {
		// A null active network means no connection: buy still returns 0, but only the toast
		// results.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		buy();
		assertEquals("Please check your Internet connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkReadsTheStoredStateAndResponsesClearBusy() {
		assertEquals(0, wall.GetJarCheck("sword"));
		respond(new PurchaseSucceededResponse("sword", "Sword", 100, "t1"));
		assertEquals(2, wall.GetJarCheck("sword"));
		// For each of the three non-purchase responses, the busy flag makes the check read 1, and
		// the response clears it back to the stored 2.
		for (Response response : List.of(new BlacklistedResponse(BlacklistedResponse.BlacklistType.USER),
				new DeviceUnsupportedResponse(new HashMap<>()), new CloseResponse())) {
			GarbevelGetjarFunctions.mIsBusy = true;
			assertEquals(1, wall.GetJarCheck("sword"));
			respond(response);
			assertEquals(2, wall.GetJarCheck("sword"));
		}
	}

	@Test
	public void refusedLicenceLeavesTheStoredState() {
		respond(new PurchaseSucceededResponse("sword", "Sword", 100, "t1"));
		// Licence checks, whether passed true or false, leave the stored states alone: sword keeps
		// 2 and shield stays 0.
		wall.GetJarCheckForLicense("key", "secret", "sword", true);
		wall.GetJarCheckForLicense("key", "secret", "shield", false);
		Game.idle();
		assertEquals(2, wall.GetJarCheck("sword"));
		assertEquals(0, wall.GetJarCheck("shield"));
	}

	@Test
	public void discountAndMarkupBoundThePricing() {
		List<Pricing> asked = new ArrayList<>();
		// Records every Pricing handed to getRecommendedPrices and then delegates, so the test can
		// read what each buy asked for.
		GarbevelGetjarFunctions.localization = new Localization(null) {
			@Override
			public RecommendedPrices getRecommendedPrices(Collection<Pricing> pricings) throws InterruptedException,
					java.util.concurrent.ExecutionException {
				asked.addAll(pricings);
				return super.getRecommendedPrices(pricings);
			}
		};
		wall.GetJarSetDiscountAndMarkup(0.1f, 0.2f);
		buy();
		Game.idle();
		wall.GetJarSetDiscountAndMarkup(0, 0);
		buy();
		Game.idle();
		// The first buy, after 0.1 and 0.2 were set, asks with base 100, discount 0.1 and markup
		// 0.2. The second, after the reset, asks with 100, 0 and 0.
		assertEquals(List.of(100, 0.1f, 0.2f, 100, 0f, 0f), List.of(asked.get(0).getBasePrice(), asked.get(0).getMaxDiscount(),
				asked.get(0).getMaxMarkup(), asked.get(1).getBasePrice(), asked.get(1).getMaxDiscount(), asked.get(1).getMaxMarkup()));
	}
}
