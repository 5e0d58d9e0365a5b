// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

public class License {
	public enum LicenseScope {
		USER
	}
}
