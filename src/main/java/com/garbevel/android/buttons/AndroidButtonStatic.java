/*
 * Shows one image on the base class's ImageView; each AddImage replaces the last image and ignores
 * the duration.
 */
package com.garbevel.android.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** A button with one image. */
public class AndroidButtonStatic extends AndroidButton {
	public AndroidButtonStatic(Context context, View.OnClickListener listener) {
		super(context, listener);
	}

	@Override
	public void AddImage(Drawable drawable, int duration) {
		view.setImageDrawable(drawable);
	}
}
