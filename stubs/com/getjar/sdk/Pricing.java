// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

/** A base price and, optionally, how far a local price may go below it (discount) or above it (markup). */
public class Pricing {
	private final int basePrice;
	private final float maxDiscount;
	private final float maxMarkup;

	public Pricing(int basePrice) {
		this(basePrice, 0, 0);
	}

	public Pricing(int basePrice, float maxDiscount, float maxMarkup) {
		this.basePrice = basePrice;
		this.maxDiscount = maxDiscount;
		this.maxMarkup = maxMarkup;
	}

	public int getBasePrice() {
		return basePrice;
	}

	public float getMaxDiscount() {
		return maxDiscount;
	}

	public float getMaxMarkup() {
		return maxMarkup;
	}
}
