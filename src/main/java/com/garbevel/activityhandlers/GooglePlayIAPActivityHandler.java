package com.garbevel.activityhandlers;

import android.content.Intent;

import com.garbevel.googleplay.billing.util.IabHelper;

/** Hands the purchase flow's activity result from the game's activity to the IabHelper. */
public class GooglePlayIAPActivityHandler {
	private static IabHelper mHelper;

	public static void SetIabHelper(IabHelper helper) {
		mHelper = helper;
	}

	/**
	 * Until SetIabHelper is called, every result answers false and so falls through to the
	 * activity.
	 */
	public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
