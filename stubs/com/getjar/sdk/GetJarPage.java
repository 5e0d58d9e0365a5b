// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.getjar.sdk.response.CloseResponse;

public class GetJarPage {
	private final GetJarContext context;
	private final Intent wall = new Intent("com.getjar.sdk.OFFER_WALL");

	public GetJarPage(GetJarContext context) {
		this.context = context;
	}

	public void setLicensableProduct(String productId, String name, String description, long price,
			int imageResId, License.LicenseScope scope) {
		wall.putExtra("productId", productId).putExtra("name", name).putExtra("description", description)
				.putExtra("price", price).putExtra("imageResId", imageResId);
	}

	/** The wall shows the product, then closes without a purchase: a CloseResponse reaches the context's receiver. */
	public void showPage() {
		context.androidContext.startActivity(wall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle result = new Bundle();
				result.putSerializable("response", new CloseResponse());
				context.receiver.send(0, result);
			}
		});
	}
}
