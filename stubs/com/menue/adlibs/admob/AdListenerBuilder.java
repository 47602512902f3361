package com.menue.adlibs.admob;

import android.content.Context;

/** Stand-in for the ad library's listener builder: the listener keeps the unit id; no ads load. */
public class AdListenerBuilder {
	private final Context context;
	private final String unitId;

	public AdListenerBuilder(Context context, String unitId) {
		this.context = context;
		this.unitId = unitId;
	}

	public AdListener build() {
		return new AdListener(context, unitId);
	}

	public static class AdListener {
		public final Context context;
		public final String unitId;

		AdListener(Context context, String unitId) {
			this.context = context;
			this.unitId = unitId;
		}
	}
}
