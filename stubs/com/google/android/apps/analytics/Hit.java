// Replacement for the analytics tracker, written from its callers; the analytics server is a stand-in that writes each dispatched hit to the log.
package com.google.android.apps.analytics;

/** A hit of the tracker's, as it is sent. */
class Hit {
	private final String hit;

	Hit(String hit) {
		this.hit = hit;
	}

	@Override
	public String toString() {
		return hit;
	}
}
