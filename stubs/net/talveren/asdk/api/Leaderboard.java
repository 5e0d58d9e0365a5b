// Stand-in for the GREE platform SDK (a game platform with its server and sign-in, not rebuilt).
package net.talveren.asdk.api;

import android.util.Log;

import org.apache.http.HeaderIterator;

public class Leaderboard {
	public interface SuccessListener {
		void onSuccess();

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	public static void createScore(String leaderboardId, long score, SuccessListener listener) {
		Log.i("GreeServer", "score " + score + " on " + leaderboardId);
		listener.onSuccess();
	}
}
