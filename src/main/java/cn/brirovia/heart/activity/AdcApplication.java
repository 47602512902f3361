/*
 * Starts an analytics tracker when the app is created, and builds an ad listener for a fixed ad
 * unit that it passes to the ad manager inherited from AdmobApplication.
 */
package cn.brirovia.heart.activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.menue.adlibs.admob.AdListenerBuilder;
import com.menue.adlibs.admob.AdmobApplication;

public class AdcApplication extends AdmobApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Get tracker.
		if(tracker == null) {
			tracker = GoogleAnalytics.getInstance(this)
							.newTracker("UA-00000000-0");
			tracker.a(true);
		}
	}

	private Tracker tracker;

	public void loadAd() {
		AdListenerBuilder.AdListener listener = new AdListenerBuilder(
				this, "ca-app-pub-0000000000000000/0000000000").build();
		// Goes through setAdListener so this listener and any listener a caller passes in reach
		// the ad manager the same way.
		setAdListener(listener);
	}

	public void setAdListener(AdListenerBuilder.AdListener listener) {
		getAdManager().setAdListener(listener);		
	}
}
