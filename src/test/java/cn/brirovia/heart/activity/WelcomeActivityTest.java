/*
 * Tests the host screen built by WelcomeActivity: its two tabs, the ad bar, the options menu's
 * market and feedback items, and how the application wires its ad manager and tracker. The stub ad
 * and analytics classes keep the listeners and events they are handed, so the tests can read them.
 * MobclickAgent.events is static, so the test that counts events clears it first.
 */
package cn.brirovia.heart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.brirovia.ad.MenueAdLayout;
import cn.brirovia.ad.MenueAdLayoutListener;

import com.mobclick.android.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void startShowsBothTabsTheAdBarAndTheTestScreen() {
		AdcApplication app = (AdcApplication) RuntimeEnvironment.getApplication();
		// The tracker is set when the application starts, before any activity.
		assertTrue(ReflectionHelpers.getField(app, "tracker") != null);
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TabWidget tabs = a.getTabHost().getTabWidget();
		assertEquals(2, tabs.getTabCount());
		assertEquals("Heart rate", ((TextView) tabs.getChildTabViewAt(0)).getText().toString());
		assertEquals("History", ((TextView) tabs.getChildTabViewAt(1)).getText().toString());
		assertTrue(a.findViewById(R.id.adlayout).isShown());
		assertTrue(a.getLocalActivityManager().getActivity("tab1") instanceof HeartrateActivity);
		// Tab 1 is current at start, so its start button must be visible.
		assertTrue(a.getTabHost().getCurrentView().findViewById(R.id.start).isShown());
	}

	@Test
	public void menuMoreOpensTheMarketSearch() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf((Activity) a).clickMenuItem(R.id.more);
		Intent i = shadowOf((Activity) a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// Only the scheme and the publisher-search prefix are checked.
		assertTrue(i.getDataString().startsWith("market://search?q=pub:"));
	}

	@Test
	public void feedbackSendsAMailOnSendAndNothingOnClose() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf((Activity) a).clickMenuItem(R.id.feedback);
		// Idling the looper lets the positive button's click handler run before the started
		// activity is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf((Activity) a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto", i.getData().getScheme());
		assertTrue(i.getStringExtra(Intent.EXTRA_SUBJECT).length() > 0);
		// The body must begin with model, SDK and release joined by underscores, then a newline
		// and the declaration text.
		assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "\n"
						+ a.getString(R.string.feedback_declaration)));

		shadowOf((Activity) a).clickMenuItem(R.id.feedback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button must only close the dialog and start nothing.
		assertNull(shadowOf((Activity) a).getNextStartedActivity());
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void adBarCountsTheFirstAdAndIsReleasedWithTheScreen() {
		AdcApplication app = (AdcApplication) RuntimeEnvironment.getApplication();
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		MenueAdLayout bar = c.get().findViewById(R.id.adlayout);
		MenueAdLayoutListener listener = bar.getMenueAdLayoutListener();
		MobclickAgent.events.clear();
		// Two ads arrive but only one menueAdShow event may be logged, so only the first ad is
		// counted.
		listener.onReceiveAd(1);
		listener.onReceiveAd(2);
		assertEquals(1, MobclickAgent.events.size());
		assertEquals("menueAdShow", MobclickAgent.events.get(0));

		// Sets a listener on the ad manager, so the test can see that destroying the screen
		// releases it.
		app.loadAd();
		c.pause().stop().destroy();
		assertTrue(bar.isDestroyed());
		// The stub's static onDestroy clears the singleton, so getAdManager here returns a new
		// manager; null means the old one was destroyed.
		assertNull(app.getAdManager().getAdListener());
	}

	@Test
	public void loadAdHandsTheBuiltListenerToTheAdManager() {
		AdcApplication app = (AdcApplication) RuntimeEnvironment.getApplication();
		app.loadAd();
		// The listener built by loadAd must carry the application itself as its context.
		assertSame(app, app.getAdManager().getAdListener().context);
	}
}
