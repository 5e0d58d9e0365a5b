package com.garbevel.android.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/** An on-screen image button; a click goes to the listener it was made with. */
public abstract class AndroidButton {
	public ImageView view;

	public AndroidButton(Context context, View.OnClickListener listener) {
		view = new ImageView(context);
		view.setOnClickListener(listener);
	}

	/**
	 * INVISIBLE keeps the button's space in its layout, so hiding one does not shift the others.
	 */
	public void Hide() {
		view.setVisibility(View.INVISIBLE);
	}

	public void Show() {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Start and Stop do nothing unless a subclass animates.
	 */
	public void Start() {
	}

	public void Stop() {
	}

	public abstract void AddImage(Drawable drawable, int duration);
}
