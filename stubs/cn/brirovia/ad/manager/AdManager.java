package cn.brirovia.ad.manager;

import android.util.Log;

import com.menue.adlibs.admob.AdListenerBuilder;

/** Stand-in for the ad manager: it keeps the listener it is handed until onDestroy releases it. */
public class AdManager {
	private static AdManager instance;
	private AdListenerBuilder.AdListener adListener;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void setAdListener(AdListenerBuilder.AdListener listener) {
		Log.d("AdManager", "setAdListener " + listener.unitId);
		adListener = listener;
	}

	public AdListenerBuilder.AdListener getAdListener() {
		return adListener;
	}

	public static synchronized void onDestroy() {
		Log.d("AdManager", "onDestroy");
		instance = null;
	}
}
