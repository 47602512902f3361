package com.menue.adlibs.admob;

import android.app.Application;

import cn.brirovia.ad.manager.AdManager;

/** Stand-in for the ad library's Application: it only hands out the ad manager. */
public class AdmobApplication extends Application {
	public AdManager getAdManager() {
		return AdManager.getInstance();
	}
}
