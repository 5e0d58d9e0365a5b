// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

/** The signed-in user; the sign-in stand-in has nothing more to say of it. */
public class User {
	User() {
	}
}
