// Stand-in for the native engine's host activity (Marmalade loader); the engine itself is not rebuilt.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class LoaderActivity extends Activity {
	public static LoaderActivity m_Activity;

	private final LoaderThread m_LoaderThread = new LoaderThread(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
	}

	public LoaderThread LoaderThread() {
		return m_LoaderThread;
	}

	/** The key listener on top of LoaderAPI's stack sees each key event first. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View.OnKeyListener listener = LoaderAPI.topKeyListener();
		if (listener != null && listener.onKey(getWindow().getDecorView(), event.getKeyCode(), event))
			return true;
		return super.dispatchKeyEvent(event);
	}
}
