// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

import android.os.Handler;
import android.os.Looper;

import com.getjar.sdk.listener.EnsureUserAuthListener;

public class UserAuth {
	public UserAuth(GetJarContext context) {
	}

	/** Sign-in stand-in: a user is signed in and the listener hears of it on the main thread. */
	public void ensureUserAsync(String title, final EnsureUserAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.userAuthCompleted(new User());
			}
		});
	}
}
