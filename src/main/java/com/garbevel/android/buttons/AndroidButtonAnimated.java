/*
 * Keeps the button's images as frames of one AnimationDrawable on the base class's ImageView, and
 * ties Start and Stop to that animation.
 */
package com.garbevel.android.buttons;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/** A button whose images are frames, each shown for its duration in milliseconds. */
public class AndroidButtonAnimated extends AndroidButton {
	private final AnimationDrawable animation = new AnimationDrawable();

	public AndroidButtonAnimated(Context context, View.OnClickListener listener) {
		super(context, listener);
		// The drawable is attached only once, here; frames added later join it, so AddImage needs
		// no further update to the view.
		view.setImageDrawable(animation);
	}

	@Override
	public void AddImage(Drawable drawable, int duration) {
		animation.addFrame(drawable, duration);
	}

	@Override
	public void Start() {
		animation.start();
	}

	@Override
	public void Stop() {
		animation.stop();
	}
}
