/*
 * Tests googleanalytics through the log. Hits tracked in a session are written under the
 * "GoogleAnalytics" tag, tagged with the account, in call order and only when the session stops.
 * Calls after the stop dispatch nothing. Before any start, each call only writes one entry under
 * the "Google Analytics" tag, the one with a space.
 */
import static org.junit.Assert.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class googleanalyticsTest {
	googleanalytics analytics = new googleanalytics();

	@Before
	public void start() {
		Game.start();
	}

	@Test
	public void sessionDispatchesWhatWasTrackedInOrderWhenStopped() {
		analytics.GAStartSession("UA-1");
		analytics.GAOpenPage("/shop");
		analytics.GALogEvent("level", "won", "forest", 3);
		assertEquals(List.of(), Game.log("GoogleAnalytics"));
		analytics.GAStopSession();
		analytics.GAOpenPage("/after");
		analytics.GAStopSession();
		assertEquals(List.of("UA-1 pageview /shop", "UA-1 event level/won/forest/3"), Game.log("GoogleAnalytics"));
	}

	@Test
	public void itemPurchasedIsATransactionOfCostInHundredths() {
		analytics.GAStartSession("UA-1");
		analytics.GAItemPurchased("gems", 199);
		analytics.GAStopSession();
		// A cost of 199 hundredths becomes "1.99", dispatched as a transaction, an item with
		// quantity 1, and a pageview named after the item.
		assertEquals(List.of("UA-1 transaction gems 1.99", "UA-1 item gems gems 1.99 x1", "UA-1 pageview gems"),
				Game.log("GoogleAnalytics"));
	}

	@Test
	public void beforeStartEachCallOnlyLogs() {
		analytics.GAOpenPage("/shop");
		analytics.GALogEvent("level", "won", "forest", 3);
		analytics.GAItemPurchased("gems", 199);
		analytics.GAStopSession();
		assertEquals(4, Game.log("Google Analytics").size());
		assertEquals(List.of(), Game.log("GoogleAnalytics"));
	}
}
