// Replacement for the C2DM client library, written from its callers; the push service behind it is a stand-in.
package com.google.android.c2dm;

import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.os.IBinder;

/**
 * The service that the push service's intents reach: registration results and messages. The
 * sender id names the account that sends this app's messages.
 */
public abstract class C2DMBaseReceiver extends Service {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Callbacks run here on the main thread; the library, an IntentService, calls them on a
		// worker thread.
		if (intent != null && REGISTRATION_CALLBACK_INTENT.equals(intent.getAction()))
			handleRegistration(intent);
		else if (intent != null && C2DM_INTENT.equals(intent.getAction()))
			onMessage(this, intent);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** onUnregistered still reads the stored id; it is cleared after. */
	private void handleRegistration(Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		if (intent.getStringExtra("unregistered") != null) {
			onUnregistered(this);
			C2DMessaging.setRegistrationId(this, "");
		} else if (error != null) {
			onError(this, error);
		} else if (registrationId != null) {
			C2DMessaging.setRegistrationId(this, registrationId);
			onRegistered(this, registrationId);
		}
	}
}
