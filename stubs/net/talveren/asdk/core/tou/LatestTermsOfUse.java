// Stand-in for the GREE platform SDK (a game platform with its server and sign-in, not rebuilt).
package net.talveren.asdk.core.tou;

/** The latest terms of use: their URL is the one a test or the example set (none: the load fails). */
public class LatestTermsOfUse {
	public interface OnLatestTermsOfUseListener {
		void onSuccess(LatestTermsOfUse tos);

		void onFailure();
	}

	private static String latestUrl;
	private final String url;

	private LatestTermsOfUse(String url) {
		this.url = url;
	}

	public static void setLatestUrl(String url) {
		latestUrl = url;
	}

	public static void loadLatestTosUrl(OnLatestTermsOfUseListener listener) {
		if (latestUrl == null)
			listener.onFailure();
		else
			listener.onSuccess(new LatestTermsOfUse(latestUrl));
	}

	public String getUrl() {
		return url;
	}
}
