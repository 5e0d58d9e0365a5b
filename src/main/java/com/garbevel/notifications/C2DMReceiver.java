/*
 * Handles C2DM push callbacks for the app. When the device registers, it gathers device details
 * and posts them as JSON to a push server on a new thread. When it unregisters, it posts the
 * registration id as a query parameter. An incoming message becomes a notification that opens the
 * message's URL. The market name sent with registration is kept in shared preferences under the
 * same file name that LocalNotificationsReceiver uses. Network failures are only logged, and
 * nothing is reported back to the caller.
 */
package com.garbevel.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
	/**
	 * Unregistration uses the same address; the two requests differ only in that unregistration
	 * appends a regId query parameter and sends no JSON body.
	 */
	public static final String NevoServerRegistrationUrl = "http://push.example/register.php";
	public static final String NevoServerUnRegistrationUrl = "http://push.example/register.php";

	/**
	 * This preference file name matches LocalNotificationsReceiver.PREFERENCE, so both classes
	 * read and write one preferences file.
	 */
	static final String PREFERENCE = "com.garbevel.notifications";

	private static final String NEVOPUSH_LOCAL_INTENT = "com.garbevel.notifications.LOCAL";

	/**
	 * Passed to the base receiver's constructor as the C2DM sender id.
	 */
	public static final String senderId = "notifications@mail.example";

	public C2DMReceiver() {
		super(senderId);
	}

	/**
	 * Builds the registration payload from system values and forwards it to registerOnNevoServer,
	 * which returns at once while the request runs on a new thread.
	 */
	@Override
	public void onRegistered(Context context, String registrationId) {
		String deviceId = Settings.Secure.getString(this.getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceName = android.os.Build.MODEL;
		String platformVersion = android.os.Build.VERSION.SDK_INT + "";
		String lang = Locale.getDefault().getLanguage();
		// Used only if the package info lookup below throws; otherwise the installed versionName
		// replaces it.
		String gameVersion = "0.9";
		try {
			gameVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String gameID = context.getPackageName();
		String source = getMarket(context);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		// Width is always the longer side and height the shorter, so the result does not depend on
		// orientation; for example a portrait 480x800 display still yields "800x480".
		int width = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels
				: metrics.heightPixels;
		int height = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels
				: metrics.widthPixels;

		String screen = width + "x" + height;

		registerOnNevoServer(context, registrationId, gameID, gameVersion,
				"Android", platformVersion, deviceName, screen, deviceId,
				lang, source);
	}

	@Override
	public void onUnregistered(Context context) {
		unregisterOnNevoServer(context,
				C2DMessaging.getRegistrationId(context));
	}

	/**
	 * Registration errors are only logged; no retry is made here.
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.e("NevoPush Error", errorId);
	}

	/**
	 * Shows nothing unless the title, message and url extras are all present. When a preview is
	 * given, it becomes the ticker text, while the expanded notification still shows the full
	 * message.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.w("NevoPush onMessage", "onMessage");
		String message = intent.getStringExtra("message");
		String preview = intent.getStringExtra("preview");
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");

		Log.w("NevoPush message", "message");
		Log.w("NevoPush title", "title");
		Log.w("NevoPush url", "url");

		if (title == null || message == null || url == null) {
			return;
		}

		String msg = message;
		if (preview != null) {
			msg = preview;
		}

		Intent urlIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(url));

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Looks up the icon by resource name at runtime; getIdentifier returns 0 if no drawable
		// named push_notification exists.
		int icon = context.getResources().getIdentifier("push_notification",
				"drawable", context.getPackageName());
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, msg, when);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so tapping
		// opens the newest message's URL.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), 0, urlIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, title, message, contentIntent);

		// The fixed id means each new push replaces the one already shown instead of adding
		// another.
		int msgId = 0;
		mNotificationManager.notify(msgId, notification);
	}

	/**
	 * Logs every field, then sends them from a new thread and returns immediately. The caller
	 * never learns whether the request succeeded.
	 */
	public void registerOnNevoServer(Context context, String registrationID,
			String gameID, String gameVersion, String platform,
			String platformVersion, String deviceName, String screen,
			String deviceID, String lang, String src) {
		Log.i("NevoPush", "Registration");
		Log.i("NevoPush registrationID", registrationID);
		Log.i("NevoPush gameID", gameID);
		Log.i("NevoPush gameVersion", gameVersion);
		Log.i("NevoPush platform", platform);
		Log.i("NevoPush platformVersion", platformVersion);
		Log.i("NevoPush deviceName", deviceName);
		Log.i("NevoPush screen", screen);
		Log.i("NevoPush deviceID", deviceID);
		Log.i("NevoPush lang", lang);
		Log.i("NevoPush source", src);

		// Copies the parameters into final locals so the anonymous Thread can capture them.
		final String regId = registrationID, nevoGameID = gameID, nevoGameVersion = gameVersion, nevoPlatform = platform, nevoPlatformVersion = platformVersion, nevoDeviceName = deviceName, nevoScreen = screen, nevoDeviceID = deviceID, nevoLang = lang, nevoSrc = src;

		new Thread() {
			public void run() {
				Looper.prepare();
				HttpClient httpclient = new DefaultHttpClient();
				// Only the connection timeout is set, to 10 seconds; no read timeout is configured
				// here.
				HttpConnectionParams.setConnectionTimeout(
						httpclient.getParams(), 10 * 1000); // Timeout Limit

				HttpResponse response;

				// Several keys differ from the parameter names: platform is sent as "os",
				// deviceName as "device" and src as "market".
				JSONObject json = new JSONObject();
				try {
					HttpPost post = new HttpPost(NevoServerRegistrationUrl);
					json.put("regId", regId);
					json.put("gameId", nevoGameID);
					json.put("gameVersion", nevoGameVersion);
					json.put("os", nevoPlatform);
					json.put("osVersion", nevoPlatformVersion);
					json.put("device", nevoDeviceName);
					json.put("screen", nevoScreen);
					json.put("deviceId", nevoDeviceID);
					json.put("lang", nevoLang);
					json.put("market", nevoSrc);
					StringEntity se = new StringEntity(json.toString());
					se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
							"application/json"));
					post.setEntity(se);
					// Neither the status code nor the body is read. Any exception from building
					// the JSON or from the network falls into the catch below.
					response = httpclient.execute(post);
					/* Checking response */
					if (response != null) {
						Log.i("NevoPush Registration sended", "Response code: ");
					}

				} catch (Exception e) {
					Log.e("NevoPush", "Can't send json");
					e.printStackTrace();
				}
				// Quit first, so the loop runs only what is pending and the thread then ends.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Appends regId to the URL as is and posts an empty body from a new thread. Like registration,
	 * it is fire-and-forget.
	 */
	public void unregisterOnNevoServer(Context context, String regId) {
		Log.i("NevoPush", "UnRegistration");
		Log.i("NevoPush regId", regId);

		final String regIdS = regId;
		new Thread() {
			public void run() {
				Looper.prepare();
				HttpClient httpclient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(
						httpclient.getParams(), 10 * 1000); // Timeout Limit

				HttpResponse response;

				try {
					HttpPost post = new HttpPost(NevoServerUnRegistrationUrl
							+ "?regId=" + regIdS);
					response = httpclient.execute(post);
					/* Checking response */
					if (response != null) {
						Log.i("NevoPush UnRegistration sended", "Response");
					}

				} catch (Exception e) {
					Log.e("NevoPush", "Can't send request");
					e.printStackTrace();
				}
				// Quit first, so the loop runs only what is pending and the thread then ends.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Returns "Examplesoft" until setMarket has stored a value.
	 */
	public static String getMarket(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		return p.getString("np_market", "Examplesoft");
	}

	/**
	 * commit writes synchronously. The stored value is only sent if this runs before onRegistered
	 * builds its payload.
	 */
	public static void setMarket(Context context, String market) {
		SharedPreferences.Editor preferences = context.getSharedPreferences(
				PREFERENCE, Context.MODE_PRIVATE).edit();
		preferences.putString("np_market", market);
		preferences.commit();
	}
}
