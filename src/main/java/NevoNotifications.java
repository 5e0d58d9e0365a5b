/*
 * Schedules and cancels a repeating local reminder notification. Setup stores the title,
 * description and package name with LocalNotificationsReceiver, then arms an RTC alarm that
 * broadcasts to that receiver. Cancel rebuilds the same PendingIntent, with the same request code
 * and target class, so the alarm manager matches it and removes the alarm.
 */
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.garbevel.notifications.LocalNotificationsReceiver;

class NevoNotifications
{
	public static final int BackToGameNotificationId = 157;

	/** setup local notification */
	public void NevoNotificationsSetup(int delaySeconds, int intervalSeconds)
	{
		Context activity = LoaderAPI.getActivity();

		if(activity != null)
		{
			String title = "Game Studio";
			String description = null;

			// If the title lookup fails, both the default title and the default description are
			// used; if only the description lookup fails, the looked-up title is kept alongside
			// the default description.
			try
			{
				title = GetStringFromResources("NPBackToGameTitle");
				description = GetStringFromResources("NPBackToGameDescription");

			} catch(Exception e)
			{
				Log.e("NevoPush", "Resource not found");
				e.printStackTrace();
				description = "The game is waiting for you!";
			}

			LocalNotificationsReceiver.setTitle(activity, title);
			LocalNotificationsReceiver.setDesc(activity, description);
			LocalNotificationsReceiver.setPackage(activity, activity.getPackageName());

			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, BackToGameNotificationId, new Intent(activity, LocalNotificationsReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
			// Long arithmetic keeps large values from overflowing; e.g. a delay of 3600 and an
			// interval of 86400 give a first alarm 3,600,000 ms from now, repeating every
			// 86,400,000 ms.
			long triggerTime = System.currentTimeMillis() + (1000L * delaySeconds);
			// Clears any earlier schedule for this PendingIntent before arming the new one.
			alarmManager.cancel(pendingIntent);
			alarmManager.setRepeating(AlarmManager.RTC, triggerTime, 1000 * (long)intervalSeconds, pendingIntent);
		}
	}

	public void NevoNotificationsCancel()
	{
		Context activity = LoaderAPI.getActivity();

		if(activity != null)
		{
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, BackToGameNotificationId, new Intent(activity, LocalNotificationsReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}
	}

	final String GetStringFromResources(String name)
	{
		Resources r = LoaderAPI.getActivity().getResources();
		// A missing name gives identifier 0, for which getString throws; Setup catches that.
		return r.getString(r.getIdentifier(name, "string", LoaderAPI.getActivity().getPackageName()));
	}
}
