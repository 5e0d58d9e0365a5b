// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarContext {
	private final String id;
	final Context androidContext;
	final ResultReceiver receiver;

	GetJarContext(String id, Context androidContext, ResultReceiver receiver) {
		this.id = id;
		this.androidContext = androidContext;
		this.receiver = receiver;
	}

	public String getGetJarContextId() {
		return id;
	}
}
