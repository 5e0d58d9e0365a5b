// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk.utilities;

import android.util.Log;

public class Logger {
	private final String tag;

	public Logger(Object owner) {
		tag = owner.getClass().getSimpleName();
	}

	public void debug(String message) {
		Log.d(tag, message);
	}
}
