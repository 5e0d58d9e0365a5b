// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

import android.os.Handler;
import android.os.Looper;

import com.getjar.sdk.listener.IsUnmanagedProductLicensedListener;

public class Licensing {
	public Licensing(GetJarContext context) {
	}

	/** The stand-in licence server refuses every product. */
	public void isUnmanagedProductLicensedAsync(final String productId, final IsUnmanagedProductLicensedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.isUnmanagedProductLicensedEvent(productId, false);
			}
		});
	}
}
