// Stand-in for the native engine's loader thread: only the hand-off to the OS (UI) thread.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LoaderThread {
	private final Activity m_Activity;

	LoaderThread(Activity activity) {
		m_Activity = activity;
	}

	/** Runs the runnable on the UI thread and returns once it has run. */
	public void runOnOSThread(final Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
