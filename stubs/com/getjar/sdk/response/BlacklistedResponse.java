// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk.response;

public class BlacklistedResponse extends Response {
	public enum BlacklistType {
		USER, DEVICE
	}

	private final BlacklistType blacklistType;

	public BlacklistedResponse(BlacklistType blacklistType) {
		this.blacklistType = blacklistType;
	}

	public BlacklistType getBlacklistType() {
		return blacklistType;
	}
}
