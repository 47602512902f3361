package com.mobclick.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics library's agent: it sends nothing, it logs each call and keeps the
 * events it is handed.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	/**
	 * Stub-only event record for tests; nothing in this class clears it.
	 */
	public static final List<String> events = new ArrayList<String>();

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
		events.add(event);
	}
}
