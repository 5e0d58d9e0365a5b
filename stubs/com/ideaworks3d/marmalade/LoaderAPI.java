// Stand-in for the native engine's Java API, with only the calls the extensions make.
package com.ideaworks3d.marmalade;

import android.util.Log;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

public class LoaderAPI {
	private static final Deque<View.OnKeyListener> s_KeyListeners = new ArrayDeque<View.OnKeyListener>();

	public static LoaderActivity getActivity() {
		return LoaderActivity.m_Activity;
	}

	/** The calling thread waits ms milliseconds while the engine goes on. */
	public static void s3eDeviceYield(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static String getStackTrace() {
		return Log.getStackTraceString(new Throwable());
	}

	public static synchronized void pushKeyListener(View.OnKeyListener listener) {
		s_KeyListeners.push(listener);
	}

	public static synchronized void popKeyListener() {
		s_KeyListeners.poll();
	}

	static synchronized View.OnKeyListener topKeyListener() {
		return s_KeyListeners.peek();
	}
}
