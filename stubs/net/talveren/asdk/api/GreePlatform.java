// Stand-in for the GREE platform SDK (a game platform with its server and sign-in, not rebuilt).
package net.talveren.asdk.api;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class GreePlatform {
	private static Map<String, Object> options = new TreeMap<String, Object>();
	private static String localUserId;

	/** Keeps the application id and options; a new initialisation starts with no user signed in. */
	public static void initializeWithUnencryptedConsumerKeyAndSecret(Context context, String applicationId,
			String consumerKey, String consumerSecret, Map<String, Object> initOptions, boolean debug) {
		options = new TreeMap<String, Object>(initOptions);
		options.put("applicationId", applicationId);
		localUserId = null;
	}

	public static Object getOption(String key) {
		return options.get(key);
	}

	public static String getLocalUserId() {
		return localUserId;
	}

	/** For the sign-in stand-in (Authorizer). */
	public static void setLocalUserId(String userId) {
		localUserId = userId;
	}
}
