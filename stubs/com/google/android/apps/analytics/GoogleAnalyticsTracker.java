// Replacement for the analytics tracker, written from its callers; the analytics server is a stand-in that writes each dispatched hit to the log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Keeps each hit of the session, in order, until dispatch hands them to the server. */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Hits wait only in memory and die with the process; the library stores them in a database
	 * opened through the context.
	 */
	private final List<String> pending = new ArrayList<String>();
	private final List<Hit> transactions = new ArrayList<Hit>();
	private String accountId;
	private Runnable periodicDispatch;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	/** A dispatch period above 0 dispatches every that many seconds. */
	public synchronized void startNewSession(String accountId, final int dispatchPeriod, Context context) {
		stopSession();
		this.accountId = accountId;
		if (dispatchPeriod > 0) {
			periodicDispatch = new Runnable() {
				public void run() {
					dispatch();
					handler.postDelayed(this, dispatchPeriod * 1000L);
				}
			};
			handler.postDelayed(periodicDispatch, dispatchPeriod * 1000L);
		}
	}

	public synchronized void trackPageView(String pageUrl) {
		hit("pageview " + pageUrl);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void addTransaction(Transaction transaction) {
		transactions.add(transaction);
	}

	public synchronized void addItem(Item item) {
		transactions.add(item);
	}

	/** Tracks the transactions and items added since the last call. */
	public synchronized void trackTransactions() {
		for (Hit transaction : transactions)
			hit(transaction.toString());
		transactions.clear();
	}

	/** Hands what is pending to the analytics server (a stand-in that logs each hit). */
	public synchronized boolean dispatch() {
		for (String hit : pending)
			Log.i("GoogleAnalytics", hit);
		pending.clear();
		return true;
	}

	public synchronized void stopSession() {
		handler.removeCallbacks(periodicDispatch);
		accountId = null;
	}

	private void hit(String hit) {
		if (accountId != null)
			pending.add(accountId + " " + hit);
	}
}
