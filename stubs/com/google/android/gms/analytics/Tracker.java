package com.google.android.gms.analytics;

import android.util.Log;

/** Stand-in for an analytics tracker: it keeps its id and the flag handed to a(boolean). */
public class Tracker {
	private final String trackingId;
	private boolean enabled;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void a(boolean enabled) {
		this.enabled = enabled;
		Log.d("Tracker", trackingId + " a(" + enabled + ")");
	}
}
