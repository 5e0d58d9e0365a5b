package com.garbevel;

import android.content.Intent;

import com.garbevel.activityhandlers.GooglePlayIAPActivityHandler;
import com.ideaworks3d.marmalade.LoaderActivity;

/** The game's activity: the engine's loader activity, with the purchase result handed to billing. */
public class GarbevelMainActivity extends LoaderActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing gets the first look at every result. Only a result it does not claim reaches the
		// engine's own handling.
		if (!GooglePlayIAPActivityHandler.HandleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
