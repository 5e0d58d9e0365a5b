// Replacement for the C2DM client library, written from its callers; the push service behind it is a stand-in.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Asks the push service for registration and unregistration, and keeps the registration id it gave. */
public class C2DMessaging {
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String PREFERENCE = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	public static void register(Context context, String senderId) {
		context.startService(request(context, REQUEST_REGISTRATION_INTENT).putExtra("sender", senderId));
	}

	public static void unregister(Context context) {
		context.startService(request(context, REQUEST_UNREGISTRATION_INTENT));
	}

	/** The id stored at registration, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
				.putString(REGISTRATION_ID, registrationId).commit();
	}

	/** The "app" extra tells the push service which application asks. */
	private static Intent request(Context context, String action) {
		return new Intent(action).setPackage(GSF_PACKAGE).putExtra("app",
				PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
	}
}
