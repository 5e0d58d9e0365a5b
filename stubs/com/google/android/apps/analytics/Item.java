// Replacement for the analytics tracker, written from its callers; the analytics server is a stand-in that writes each dispatched hit to the log.
package com.google.android.apps.analytics;

public class Item extends Hit {
	private Item(String hit) {
		super(hit);
	}

	public static class Builder {
		private final String hit;

		public Builder(String orderId, String itemSku, double itemPrice, long itemCount) {
			hit = "item " + orderId + " " + itemSku + " " + itemPrice + " x" + itemCount;
		}

		public Item build() {
			return new Item(hit);
		}
	}
}
