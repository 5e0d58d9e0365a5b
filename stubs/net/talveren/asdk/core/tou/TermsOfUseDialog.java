// Stand-in for the GREE platform SDK (a game platform with its server and sign-in, not rebuilt).
package net.talveren.asdk.core.tou;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/** A dialog that shows the terms at the URL in a web view. */
public class TermsOfUseDialog extends Dialog {
	public TermsOfUseDialog(Context context, String url) {
		super(context);
		WebView webView = new WebView(context);
		webView.loadUrl(url);
		setContentView(webView);
	}
}
