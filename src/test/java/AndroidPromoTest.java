/*
 * Tests the promo extension: fetching and unpacking a promo zip only when the server has a newer
 * one, the zero answer when the server or storage is missing, the modal promo page and where its
 * links go, the subscribe page with its spinner, and web views driven by handle. The Native shadow
 * records both native callbacks, prepare with its result and modal with its flags, in Game.calls.
 * External storage is reported as mounted before each test.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbevel.magicacademy.free.Main;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "AndroidPromo", shadows = AndroidPromoTest.Native.class)
public class AndroidPromoTest {
	@Implements(className = "AndroidPromo")
	public static class Native {
		@Implementation
		public void CallbackPrepare(int rs) {
			Game.calls.add("prepare " + rs);
		}

		@Implementation
		public void CallbackModal(int flags) {
			Game.calls.add("modal " + flags);
		}
	}

	Main main;
	AndroidPromo promo = new AndroidPromo();

	@Before
	public void start() {
		main = Game.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	WebView webView() {
		// Takes the first WebView in the activity's window, which is the one the promo code added.
		return Game.views(main.getWindow().getDecorView(), WebView.class).get(0);
	}

	static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Test
	public void prepareUnpacksOnlyANewerPromo() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Holds a page, a directory entry and a file inside that directory, so unpacking must
		// create the subdirectory.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("index_full.html"));
			out.write("<html/>".getBytes());
			out.putNextEntry(new ZipEntry("img/"));
			out.putNextEntry(new ZipEntry("img/logo.txt"));
			out.write("logo".getBytes());
		}
		AtomicInteger downloads = new AtomicInteger();
		// Port 0 picks a free local port, which is read back to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version", exchange -> reply(exchange, "2".getBytes()));
		server.createContext("/promo.zip", exchange -> {
			downloads.incrementAndGet();
			reply(exchange, zip.toByteArray());
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			promo.AndroidPromoPrepare(url + "/promo.zip", url + "/version");
			// Prepare answers through the native callback later, so the test waits for the first
			// answer before asking again.
			Game.await(() -> Game.calls.size() == 1);
			promo.AndroidPromoPrepare(url + "/promo.zip", url + "/version");
			Game.await(() -> Game.calls.size() == 2);
		} finally {
			server.stop(0);
		}
		assertEquals(List.of("prepare 1", "prepare 1"), Game.calls);
		// Both answers are 1, yet the zip was fetched only once: the second call skipped the
		// download for the version it already held.
		assertEquals(1, downloads.get());
		assertEquals("logo", Files.readString(Path.of(promo.GetPromoDirectory(), "img/logo.txt")));
	}

	@Test
	public void prepareAnswersZeroWithoutServerOrStorage() throws Exception {
		// Port 1 on the local host refuses the connection, so the answer is 0 and comes
		// asynchronously.
		promo.AndroidPromoPrepare("http://127.0.0.1:1/promo.zip", "http://127.0.0.1:1/version");
		Game.await(() -> Game.calls.size() == 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the 0 comes before the call returns, since the list is checked
		// without waiting.
		promo.AndroidPromoPrepare("http://127.0.0.1:1/promo.zip", "http://127.0.0.1:1/version");
		assertEquals(List.of("prepare 0", "prepare 0"), Game.calls);
	}

	@Test
	public void showIsModalUntilTheBackKey() {
		// The first show answers 0 and loads the unpacked index page with the device's language as
		// lang; a second show while the page is open answers 2.
		assertEquals(0, promo.AndroidPromoShow());
		WebView web = webView();
		assertEquals("file://" + promo.GetPromoDirectory() + "index_full.html?lang=" + Locale.getDefault().getLanguage(),
				shadowOf(web).getLastLoadedUrl());
		assertEquals(2, promo.AndroidPromoShow());
		// The back key detaches the page and sends modal 0 to the engine; showing the page made no
		// callback.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(web.getParent());
		assertEquals(List.of("modal 0"), Game.calls);
	}

	@Test
	public void linksCloseTheModalOrOpenOutside() {
		promo.AndroidPromoShow();
		WebView web = webView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Local files and the promo host's subscribe path stay in the web view, while any other
		// http link opens outside through ACTION_VIEW.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///promo/page2.html"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://promo-host.example/gamelist/subscribe?id=1"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://shop.example/game"));
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://shop.example/game", outside.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "cmd://close"));
		assertNull(web.getParent());
		assertEquals(List.of("modal 0"), Game.calls);
	}

	@Test
	public void subscribeShowsASpinnerUntilThePageHasFinished() {
		// ANDROID_LANGUAGE in the URL is replaced by the device's language code before loading.
		promo.AndroidPromoSubscribe("http://promo-host.example/gamelist/subscribe?lang=ANDROID_LANGUAGE");
		WebView web = webView();
		assertEquals("http://promo-host.example/gamelist/subscribe?lang=" + Locale.getDefault().getLanguage(),
				shadowOf(web).getLastLoadedUrl());
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertEquals("Loading...", shadowOf(spinner).getMessage().toString());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The spinner is gone only after onPageFinished and 200 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(spinner.isShowing());
		// Closes the page so that no web view is left open.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cmd://close");
	}

	@Test
	public void webViewsByHandle() {
		// Each call on a live handle answers 0 and each call on a destroyed one answers 1; none of
		// them calls back into native code.
		int handle = promo.AndroidPromoCreate();
		assertEquals(0, promo.AndroidPromoNavigate(handle, "http://promo-host.example/news"));
		assertEquals(0, promo.AndroidPromoShow(handle));
		WebView web = webView();
		assertEquals("http://promo-host.example/news", shadowOf(web).getLastLoadedUrl());
		assertEquals(0, promo.AndroidPromoHide(handle));
		assertNull(web.getParent());
		assertEquals(0, promo.AndroidPromoDestroy(handle));
		assertEquals(1, promo.AndroidPromoNavigate(handle, "http://promo-host.example/news"));
		assertEquals(1, promo.AndroidPromoShow(handle));
		assertEquals(1, promo.AndroidPromoHide(handle));
		assertEquals(1, promo.AndroidPromoDestroy(handle));
		assertEquals(List.of(), Game.calls);
	}
}
