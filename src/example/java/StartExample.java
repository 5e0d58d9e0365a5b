/*
 * Starts the app as a launcher would and, once Main is up, makes a few of the native game's
 * extension calls on the live activity, printing what each one did. Log output goes to standard
 * output only around the analytics and platform calls.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.garbevel.magicacademy.free.Main;
import com.ideaworks3d.marmalade.LoaderAPI;

import net.talveren.asdk.api.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches Main from its launcher intent, then this does the native game's part,
 * calling a few extensions on the live activity, and prints what they did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		Context app = RuntimeEnvironment.getApplication();
		// setup() takes Main through create, start and resume, so the engine's activity is in
		// place before any extension call.
		Main main = Robolectric.buildActivity(Main.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		System.out.println("Main is up and is the engine's activity: " + (LoaderAPI.getActivity() == main));

		AndroidMarmUtils utils = new AndroidMarmUtils();
		System.out.println(utils.GetStringResource("app_name") + " " + utils.MarmUtilsGetVersionString() + " ("
				+ utils.MarmUtilsGetPackageName() + "), " + utils.MarmUtilGetXDPI() + " dpi");
		utils.MarmUtilsSetSharedInt("level", 3);
		System.out.println("Stored level: " + utils.MarmUtilsGetSharedInt("level"));

		new NevoNotifications().NevoNotificationsSetup(3600, 86400);
		// The shadowed AlarmManager lists the alarms that the setup call registered; the count is
		// printed, not checked.
		System.out.println("Back-to-game reminders scheduled: "
				+ shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

		// Robolectric copies android.util.Log output to standard output from here until the stream
		// is set back to null.
		ShadowLog.stream = System.out;
		googleanalytics analytics = new googleanalytics();
		analytics.GAStartSession("UA-EXAMPLE-1");
		analytics.GAOpenPage("/main_menu");
		analytics.GAItemPurchased("gems", 199);
		analytics.GAStopSession();

		Achievement.setServerAchievements("first_spell", "tenth_spell");
		greeplatform gree = new greeplatform();
		gree.initializeGree("example-app", "key", "secret", false);
		gree.authorizeGree();
		gree.loadAchievements(2);
		gree.unlockAchievement("FIRST_SPELL");
		gree.setHighScore("main_board", 1200);
		ShadowLog.stream = null;
		System.out.println("Signed in to the GREE stand-in: " + gree.isAuthorizedInGree());
	}
}
