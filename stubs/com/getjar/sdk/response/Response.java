// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk.response;

import java.io.Serializable;

/** What the offer wall reports to the app's ResultReceiver. */
public abstract class Response implements Serializable {
}
