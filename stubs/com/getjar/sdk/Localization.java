// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

public class Localization {
	public Localization(GetJarContext context) {
	}

	/** The stand-in has no local prices, so each pricing's recommendation is its base price. */
	public RecommendedPrices getRecommendedPrices(Collection<Pricing> pricings)
			throws InterruptedException, ExecutionException {
		return new RecommendedPrices();
	}
}
