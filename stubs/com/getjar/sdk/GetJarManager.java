// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

import java.util.HashMap;
import java.util.Map;

public class GetJarManager {
	private static final Map<String, GetJarContext> contexts = new HashMap<String, GetJarContext>();
	private static int lastId = 0;

	public static synchronized GetJarContext createContext(String applicationKey, String encryptionKey,
			Context context, ResultReceiver receiver) throws InterruptedException {
		GetJarContext created = new GetJarContext("getjar-" + (++lastId), context, receiver);
		contexts.put(created.getGetJarContextId(), created);
		return created;
	}

	public static synchronized GetJarContext retrieveContext(String id) {
		return contexts.get(id);
	}
}
