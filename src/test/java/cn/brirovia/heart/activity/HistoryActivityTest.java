/*
 * Tests the history tab against the real database. Each test writes readings with Recorddao,
 * switches tabs so the list is reloaded, and then reads rows from the ListView's adapter or drives
 * the long-press dialog. Robolectric gives each test fresh app data, so every test starts with an
 * empty table.
 */
package cn.brirovia.heart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.brirovia.heart.db.RecordBean;
import cn.brirovia.heart.db.Recorddao;
import cn.brirovia.heart.db.Recorddbhelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	private ActivityController<WelcomeActivity> welcome;
	/**
	 * Built on the application, so it opens the same heart.db as the screens.
	 */
	private final Recorddbhelper dbhelper = new Recorddbhelper(RuntimeEnvironment.getApplication());

	@Before
	public void launch() {
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
	}

	@After
	public void close() {
		welcome.pause().stop().destroy();
	}

	private void save(String date, String time, int rate) {
		RecordBean r = new RecordBean();
		r.setDate(date);
		r.setTime(time);
		r.setHeartrate(rate);
		// Date and time are free text here; the id is left for the database to assign.
		new Recorddao().add(dbhelper, r);
	}

	/** Shows the history tab, as a tap on it does: its list is read again. */
	private ListView historyTab() {
		// Going to tab 0 first matters: setting the tab that is already current does nothing, and
		// showing the history tab again is what reloads its list.
		welcome.get().getTabHost().setCurrentTab(0);
		welcome.get().getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		return welcome.get().getLocalActivityManager().getActivity("tab2").findViewById(R.id.list);
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row with no recycled view.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.date)).getText() + " " + ((TextView) v.findViewById(R.id.time)).getText()
				+ " " + ((TextView) v.findViewById(R.id.heartrate)).getText();
	}

	private ShadowAlertDialog longPress(ListView list, int position) {
		// Calls the listener directly with the adapter's item id, as a real long press would; the
		// view argument is null.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void listsTheReadingsNewestFirst() {
		assertEquals(0, historyTab().getAdapter().getCount());
		save("2026-12-01", "08:10 AM", 64);
		save("2026-12-02", "09:20 AM", 81);
		ListView list = historyTab();
		assertEquals(2, list.getAdapter().getCount());
		// The later reading must come first.
		assertEquals("2026-12-02 09:20 AM 81", row(list, 0));
		assertEquals("2026-12-01 08:10 AM 64", row(list, 1));
	}

	@Test
	public void longPressDeletesOneOrAllReadings() {
		save("2026-12-01", "08:10 AM", 64);
		save("2026-12-02", "09:20 AM", 81);
		save("2026-12-03", "10:30 AM", 77);
		ListView list = historyTab();
		// Long-pressing the middle row offers three actions: item 0 deletes that reading, item 1
		// deletes all readings, and item 2 shares.
		ShadowAlertDialog dialog = longPress(list, 1);
		assertEquals(3, dialog.getItems().length);
		dialog.clickOnItem(0);
		assertEquals(2, list.getAdapter().getCount());
		// The former last row moves up to position 1, and the table holds two rows, so the delete
		// reached the database.
		assertEquals("2026-12-01 08:10 AM 64", row(list, 1));
		assertEquals(2, new Recorddao().get(dbhelper).size());

		longPress(list, 0).clickOnItem(1);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new Recorddao().get(dbhelper).isEmpty());
	}

	@Test
	public void shareSendsTheReadingAsText() {
		save("2026-12-02", "09:20 AM", 81);
		longPress(historyTab(), 0).clickOnItem(2);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only checks that the text holds the rate followed by a comma; the rest of the format is
		// not fixed here.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("81,"));
	}

	@Test
	public void firstBackOnlyShowsTheHint() {
		historyTab();
		HistoryActivity history = (HistoryActivity) welcome.get().getLocalActivityManager().getActivity("tab2");
		HeartrateActivityTest.back(welcome.get());
		assertEquals(history.getString(R.string.click), ShadowToast.getTextOfLatestToast());
		assertFalse(history.isFinishing());
		HeartrateActivityTest.back(welcome.get());
		assertTrue(history.isFinishing());
	}
}
