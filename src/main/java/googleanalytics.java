/*
 * Forwards game analytics calls to a single GoogleAnalyticsTracker. GAStartSession must run first;
 * until it does, every other method only logs an error.
 */
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.ideaworks3d.marmalade.LoaderAPI;

class googleanalytics
{
	GoogleAnalyticsTracker tracker = null;

	public void GAStartSession(String trackId)
	{
		tracker = GoogleAnalyticsTracker.getInstance();
		// The 30 is the tracker's automatic dispatch period.
		tracker.startNewSession(trackId, 30, LoaderAPI.getActivity());
	}

	public void GAStopSession()
	{
		if(tracker == null)
			Log.e("Google Analytics","Google analytics was not inited");
		else
		{
			// Sends queued hits before the session is stopped.
			tracker.dispatch();
			tracker.stopSession();
		}
	}

	public void GAItemPurchased(String item, int cost)
	{
		if(tracker == null)
			Log.e("Google Analytics","Google analytics was not inited");
		else
		{
			// cost is in hundredths; e.g. 199 becomes 1.99. The item name serves as the
			// transaction ID, the SKU and the product name, with quantity 1, and is also recorded
			// as a page view.
			tracker.addTransaction(new Transaction.Builder(item, cost / 100.0).build());
			tracker.addItem(new Item.Builder(item, item, cost / 100.0, 1).build());
			tracker.trackTransactions();
			tracker.trackPageView(item);
		}
	}

	public void GAOpenPage(String pageId)
	{
		if(tracker == null)
			Log.e("Google Analytics","Google analytics was not inited");
		else
			tracker.trackPageView(pageId);
	}

	public void GALogEvent(String category, String action, String label, int value)
	{
		if(tracker == null)
			Log.e("Google Analytics","Google analytics was not inited");
		else
			tracker.trackEvent(category, action, label, value);
	}
}
