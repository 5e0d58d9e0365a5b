// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk.response;

public abstract class PurchaseResponse extends Response {
	private final String productId;
	private final String productName;
	private final long amount;
	private final String transactionId;

	protected PurchaseResponse(String productId, String productName, long amount, String transactionId) {
		this.productId = productId;
		this.productName = productName;
		this.amount = amount;
		this.transactionId = transactionId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public long getAmount() {
		return amount;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
