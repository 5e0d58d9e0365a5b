/*
 * Posts a notification whenever its broadcast arrives. The title, text and target package come
 * from shared preferences that callers must first fill through the static setters. Any value never
 * set falls back to "Examplesoft". Tapping the notification starts the stored package's launch
 * activity. The preferences file name is the same one C2DMReceiver uses for its market value.
 */
package com.garbevel.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LocalNotificationsReceiver extends BroadcastReceiver {
	static final String PREFERENCE = "com.garbevel.notifications";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = getTitle(context);
		String desc = getDesc(context);
		int icon = context.getResources().getIdentifier("local_notification",
				"drawable", context.getPackageName());
		// Comes from setPackage. The launch intent below is resolved from this package name.
		String package_ = getPackage(context);

		Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(
				package_);
		localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
		// RESET_TASK_IF_NEEDED brings an existing task for the app to the front.
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, desc,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				localIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, title, desc, contentIntent);
		// Assignment replaces any existing flags. AUTO_CANCEL removes the notification when it is
		// tapped, and INSISTENT repeats its sound until the user responds.
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT;

		// Id 0 means a new local notification replaces the previous one.
		mNotificationManager.notify(0, notification);
	}

	public static String getTitle(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		return p.getString("np_title", "Examplesoft");
	}

	public static void setTitle(Context context, String title) {
		SharedPreferences.Editor preferences = context.getSharedPreferences(
				PREFERENCE, Context.MODE_PRIVATE).edit();
		preferences.putString("np_title", title);
		preferences.commit();
	}

	public static String getDesc(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		return p.getString("np_desc", "Examplesoft");
	}

	public static void setDesc(Context context, String desc) {
		SharedPreferences.Editor preferences = context.getSharedPreferences(
				PREFERENCE, Context.MODE_PRIVATE).edit();
		preferences.putString("np_desc", desc);
		preferences.commit();
	}

	public static String getPackage(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		return p.getString("np_pack", "Examplesoft");
	}

	public static void setPackage(Context context, String pack) {
		SharedPreferences.Editor preferences = context.getSharedPreferences(
				PREFERENCE, Context.MODE_PRIVATE).edit();
		preferences.putString("np_pack", pack);
		preferences.commit();
	}
}
