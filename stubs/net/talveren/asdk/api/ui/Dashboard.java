// Stand-in for the GREE platform SDK (a game platform with its server and sign-in, not rebuilt).
package net.talveren.asdk.api.ui;

import android.app.Activity;
import android.content.Intent;

import net.talveren.asdk.api.GreePlatform;

import java.util.Map;
import java.util.TreeMap;

/** Opens the platform's dashboard: the stand-in starts an intent that carries the type and arguments. */
public class Dashboard {
	public static final String ACTION = "net.talveren.asdk.DASHBOARD";

	public static void launch(Activity activity) {
		Map<String, Object> args = new TreeMap<String, Object>();
		args.put("app_id", GreePlatform.getOption("applicationId"));
		args.put("user_id", GreePlatform.getLocalUserId());
		launch(activity, 0, args);
	}

	public static void launch(Activity activity, int type, Map<String, Object> args) {
		Intent intent = new Intent(ACTION).putExtra("type", type);
		for (Map.Entry<String, Object> arg : args.entrySet())
			intent.putExtra(arg.getKey(), String.valueOf(arg.getValue()));
		activity.startActivity(intent);
	}
}
