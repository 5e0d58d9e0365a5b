/*
 * Checks NevoNotifications against Robolectric's alarm and notification shadows. Setup schedules a
 * repeating RTC alarm aimed at LocalNotificationsReceiver, and cancel removes it. Firing the
 * alarm's PendingIntent makes the receiver post a notification that opens Main. Setup takes
 * seconds: 60 and 600 become a first trigger about 60000 ms from now and an interval of 600000 ms.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.garbevel.magicacademy.free.Main;
import com.garbevel.notifications.LocalNotificationsReceiver;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NevoNotificationsTest {
	Main main;
	NevoNotifications notifications = new NevoNotifications();

	@Before
	public void start() {
		main = Game.start();
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	@Test
	public void setupLeavesOneRepeatingReminder() {
		notifications.NevoNotificationsSetup(3600, 86400);
		long now = System.currentTimeMillis();
		// The second setup replaces the first, so only one alarm remains and it has the later
		// values.
		notifications.NevoNotificationsSetup(60, 600);
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC, alarm.getType());
		// Allows 5000 ms between reading the clock and the alarm being set.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
		assertEquals(600000, alarm.getIntervalMs());
		assertEquals(LocalNotificationsReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("Magic Academy", LocalNotificationsReceiver.getTitle(main));
		assertEquals("The academy is waiting for you!", LocalNotificationsReceiver.getDesc(main));
	}

	@Test
	public void cancelRemovesTheReminder() {
		notifications.NevoNotificationsSetup(60, 600);
		notifications.NevoNotificationsCancel();
		assertEquals(List.of(), alarms());
	}

	@Test
	public void reminderPostsANotificationThatOpensTheGame() throws Exception {
		notifications.NevoNotificationsSetup(60, 600);
		// Sending the operation stands for the alarm going off; idle lets the receiver post.
		alarms().get(0).operation.send();
		Game.idle();
		Notification posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Magic Academy", shadowOf(posted).getContentTitle());
		assertEquals("The academy is waiting for you!", shadowOf(posted).getContentText());
		assertEquals(Main.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
