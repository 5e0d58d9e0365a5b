// Replacement for the analytics tracker, written from its callers; the analytics server is a stand-in that writes each dispatched hit to the log.
package com.google.android.apps.analytics;

public class Transaction extends Hit {
	private Transaction(String hit) {
		super(hit);
	}

	public static class Builder {
		private final String hit;

		public Builder(String orderId, double totalCost) {
			hit = "transaction " + orderId + " " + totalCost;
		}

		public Transaction build() {
			return new Transaction(hit);
		}
	}
}
