// Stand-in for the GREE platform SDK (a game platform with its server and sign-in, not rebuilt).
package net.talveren.asdk.api.auth;

import android.app.Activity;

import net.talveren.asdk.api.GreePlatform;

public class Authorizer {
	public interface AuthorizeListener {
		void onAuthorized();

		void onCancel();

		void onError();
	}

	public static boolean isAuthorized() {
		return GreePlatform.getLocalUserId() != null;
	}

	/** Sign-in stand-in: the local user is signed in at once. */
	public static void authorize(Activity activity, AuthorizeListener listener) {
		GreePlatform.setLocalUserId("1");
		listener.onAuthorized();
	}
}
