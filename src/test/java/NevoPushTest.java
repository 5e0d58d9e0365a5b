import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;

import com.garbevel.magicacademy.free.Main;
import com.garbevel.notifications.C2DMReceiver;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NevoPushTest {
	Main main;
	HttpServer pushServer;
	List<String> received = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void startWithThePushServer() throws Exception {
		main = Game.start();
		pushServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		pushServer.createContext("/register.php", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String body = new String(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// Recorded after the empty 200 reply (length -1 means no body), so received grows only
			// once the exchange is closed.
			received.add(query != null ? query : body);
		});
		pushServer.start();
	}

	@After
	public void stopThePushServer() {
		// Stopping at once frees port 80 for the next test's server.
		pushServer.stop(0);
	}

	static void fromPushService(Intent intent) {
		// Creates the service with the intent and runs one start command (flags 0, start id 1), as
		// the push service's broadcast would.
		Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
	}

	static Intent registration(String extra, String value) {
		return new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra(extra, value);
	}

	@Test
	public void registerRegistersTheDeviceOnThePushServer() throws Exception {
		new NevoPush().NevoPushRegister("Market");
		assertEquals(C2DMessaging.REQUEST_REGISTRATION_INTENT, shadowOf(main).getNextStartedService().getAction());
		fromPushService(registration("registration_id", "reg-1"));
		Game.await(() -> received.size() == 1);
		JSONObject device = new JSONObject(received.get(0));
		DisplayMetrics screen = main.getResources().getDisplayMetrics();
		// screen is the longer side, then the shorter, whatever the orientation: a 480 by 800
		// display gives "800x480".
		assertEquals(List.of("reg-1", main.getPackageName(), "1.0", "Android", "" + Build.VERSION.SDK_INT, Build.MODEL,
				Math.max(screen.widthPixels, screen.heightPixels) + "x" + Math.min(screen.widthPixels, screen.heightPixels),
				Locale.getDefault().getLanguage(), "Market"),
				List.of(device.get("regId"), device.get("gameId"), device.get("gameVersion"), device.get("os"),
						device.get("osVersion"), device.get("device"), device.get("screen"), device.get("lang"), device.get("market")));
	}

	@Test
	public void unregisterIsSentWithTheRegId() throws Exception {
		fromPushService(registration("registration_id", "reg-1"));
		Game.await(() -> received.size() == 1);
		new NevoPush().NevoPushUnRegister();
		assertEquals(C2DMessaging.REQUEST_UNREGISTRATION_INTENT, shadowOf(main).getNextStartedService().getAction());
		fromPushService(registration("unregistered", main.getPackageName()));
		Game.await(() -> received.size() == 2);
		assertEquals("regId=reg-1", received.get(1));
		// After the "unregistered" callback, the stored registration id reads as empty.
		assertEquals("", C2DMessaging.getRegistrationId(main));
	}

	@Test
	public void messagePostsANotificationThatOpensItsUrl() {
		// A message with no title or url posts nothing; only the second, fuller message posts,
		// with its preview as ticker text.
		fromPushService(new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("message", "Come back"));
		fromPushService(new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("title", "News").putExtra("message", "Come back")
				.putExtra("url", "http://game.example/news").putExtra("preview", "Preview"));
		List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Preview", posted.get(0).tickerText.toString());
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// Tapping the notification views its url.
		assertEquals(List.of(Intent.ACTION_VIEW, "http://game.example/news"), List.of(opens.getAction(), opens.getDataString()));
	}
}
