/*
 * Helper methods for native code: read a string resource by name, show a yes/no dialog and block
 * until it is answered, hold or release a screen wake lock, finish the activity, store ints and
 * strings in the "UtilsPrefs" preferences, and read display DPI and package details. Only the
 * dialog result and the wake lock are kept in fields. The other methods read from the activity on
 * every call.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

class AndroidMarmUtils {

	/**
	 * Shared between the dialog's click handlers, which run on the OS thread, and the wait loop in
	 * DialogBox.
	 */
	int flag = 0;

	/**
	 * An unknown name gives id 0, and getString then throws Resources.NotFoundException.
	 */
	public String GetStringResource(String szName) {
		int id = LoaderActivity.m_Activity.getResources().getIdentifier(
				szName, "string", LoaderActivity.m_Activity.getPackageName());
		return LoaderActivity.m_Activity.getResources().getString(id);
	}

	public int DialogBox(final String Title, final String Text,
			final String YesText, final String NoText) {
		// flag works as a state: 2 means waiting, 0 means Yes and 1 means No. The dialog is not
		// cancelable, so only a button press ends the wait. It is set before the dialog is posted,
		// or the wait loop below could see the previous result and return at once.
		flag = 2;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI
						.getActivity());
				builder.setMessage(Text)
						.setCancelable(false)
						.setPositiveButton(YesText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										flag = 0;
									}
								});

				// If NoText is empty, only the Yes button is added, so DialogBox can only return
				// 0.
				if (NoText.length() > 0) {
					builder.setNegativeButton(NoText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									flag = 1;
									dialog.cancel();
								}
							});

				}
				if (Title.length() > 0) {
					builder.setTitle(Title);
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Yields 50 ms on each pass until a button handler changes flag.
		while (flag == 2) {
			LoaderAPI.s3eDeviceYield(50);
		}

		return flag;
	}

	/**
	 * Null means no wake lock is held. Repeated calls to MarmUtilsWakeLock do nothing until
	 * MarmUtilsWakeUnlock clears this field.
	 */
	PowerManager.WakeLock mWakeLock = null;

	public void MarmUtilsWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) LoaderAPI.getActivity()
					.getSystemService(
							LoaderAPI.getActivity().POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed. ON_AFTER_RELEASE restarts
			// the user-activity timer when the lock is released.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "My Tag");
			mWakeLock.acquire();
		}
	}

	public void MarmUtilsWakeUnlock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public void MarmUtilsActivityFinish() {
		Activity activity = LoaderAPI.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * The preferences file is opened in private mode. A missing key reads as 0 here and as "" in
	 * the string getter.
	 */
	public int MarmUtilsGetSharedInt(String key) {
		return LoaderAPI
				.getActivity()
				.getSharedPreferences("UtilsPrefs",
						LoaderAPI.getActivity().MODE_PRIVATE).getInt(key, 0);

	}

	public String MarmUtilsGetSharedString(String key) {
		return LoaderAPI
				.getActivity()
				.getSharedPreferences("UtilsPrefs",
						LoaderAPI.getActivity().MODE_PRIVATE)
				.getString(key, "");
	}

	public void MarmUtilsSetSharedInt(String key, int data) {
		SharedPreferences pref = LoaderAPI.getActivity().getSharedPreferences(
				"UtilsPrefs", LoaderAPI.getActivity().MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(key, data);
		// commit writes to storage before returning, so a read that follows sees the new value.
		ed.commit();
	}

	public void MarmUtilsSetSharedString(String key, String data) {
		SharedPreferences pref = LoaderAPI.getActivity().getSharedPreferences(
				"UtilsPrefs", LoaderAPI.getActivity().MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(key, data);
		ed.commit();
	}

	/**
	 * The DPI is truncated to an int; any exception while reading the metrics returns -1, and the
	 * Y version below works the same way.
	 */
	public int MarmUtilGetXDPI() {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			return (int) metrics.xdpi;
		} catch (Exception e) {
			return -1;
		}
	}

	public int MarmUtilGetYDPI() {
		try {

			DisplayMetrics metrics = new DisplayMetrics();
			LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			return (int) metrics.ydpi;
		} catch (Exception e) {
			return -1;
		}
	}

	public String MarmUtilsGetVersionString() {
		PackageInfo pInfo;
		try {
			pInfo = LoaderActivity.m_Activity.getPackageManager()
					.getPackageInfo(LoaderActivity.m_Activity.getPackageName(),
							0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Returned when the package manager cannot find this package.
		return "0.9";
	}

	public String MarmUtilsGetPackageName() {

		try {
			return LoaderActivity.m_Activity.getPackageName();

		} catch (Exception e) {

			// Any exception while reading the package name returns an empty string.
			return "";
		}

	}
}
