// Stand-in for the GREE platform SDK (a game platform with its server and sign-in, not rebuilt).
package net.talveren.asdk.api.ui;

import android.app.Activity;
import android.app.AlertDialog;

/** Shows an error that the platform deferred; deferError (a test's or the example's call) makes one pending. */
public class AsyncErrorDialog {
	private static String pendingError;
	private final Activity activity;

	public AsyncErrorDialog(Activity activity) {
		this.activity = activity;
	}

	public static void deferError(String message) {
		pendingError = message;
	}

	public static boolean shouldShowErrorDialog(Activity activity) {
		return pendingError != null;
	}

	public void show() {
		new AlertDialog.Builder(activity).setMessage(pendingError).setPositiveButton(android.R.string.ok, null).show();
		pendingError = null;
	}
}
