// Stand-in for the GREE platform SDK (a game platform with its server and sign-in, not rebuilt).
package net.talveren.asdk.api;

import android.util.Log;

import net.talveren.asdk.api.auth.Authorizer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderIterator;

public class Achievement {
	public interface AchievementListUpdateListener {
		void onSuccess(int startIndex, int totalListSize, Achievement[] requestedElements);

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	public interface AchievementChangeListener {
		void onSuccess();

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	/** The stand-in server's achievements, as a test or the example gives them. */
	private static final List<Achievement> server = new ArrayList<Achievement>();
	private final String id;

	private Achievement(String id) {
		this.id = id;
	}

	public static synchronized void setServerAchievements(String... ids) {
		server.clear();
		for (String id : ids)
			server.add(new Achievement(id));
	}

	/** Answers the window from startIndex (1 is the first) of at most count achievements. */
	public static synchronized void loadAchievements(int startIndex, int count, AchievementListUpdateListener listener) {
		if (!Authorizer.isAuthorized()) {
			listener.onFailure(401, null, "Not signed in");
			return;
		}
		int from = Math.min(Math.max(startIndex - 1, 0), server.size());
		int to = Math.min(from + Math.max(count, 0), server.size());
		listener.onSuccess(startIndex, server.size(), server.subList(from, to).toArray(new Achievement[0]));
	}

	public String getId() {
		return id;
	}

	public void unlock(AchievementChangeListener listener) {
		Log.i("GreeServer", "unlocked " + id);
		listener.onSuccess();
	}
}
