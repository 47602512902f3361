/*
 * Robolectric tests of the measuring tab. Each test builds WelcomeActivity, takes its tab1 screen
 * and drives it with synthetic frames through the camera shadow's preview callback. It then reads
 * the tip text, the sound pool's shadow, the views' posted-frame counts and the database.
 * MyHeartrate, Commonvalue and HeartrateActivity keep static state (realheart, sample, voice,
 * isdraw), so the tests reset what they change. Analysis and draw threads run for real, which is
 * why the tests sleep between frames.
 */
package cn.brirovia.heart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.media.SoundPool;
import android.widget.Button;

import cn.brirovia.heart.db.RecordBean;
import cn.brirovia.heart.db.Recorddao;
import cn.brirovia.heart.db.Recorddbhelper;
import cn.brirovia.heart.testing.HostSurfaceViewShadow;
import cn.brirovia.heart.util.MyHeartrate;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HeartrateActivityTest {
	private ActivityController<WelcomeActivity> welcome;
	private HeartrateActivity screen;
	private Button start, tip;

	@Before
	public void launch() {
		// setup() runs create through resume, so tab1's activity and its buttons exist before each
		// test.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		screen = (HeartrateActivity) welcome.get().getLocalActivityManager().getActivity("tab1");
		start = screen.findViewById(R.id.start);
		tip = screen.findViewById(R.id.tip);
	}

	@After
	public void close() {
		// Takes the host through pause, stop and destroy after every test, so its tab activities
		// get the same lifecycle calls a device would give.
		welcome.pause().stop().destroy();
	}

	/** A 640x480 NV21 frame of one grey level y: its red average is about (y - 16) * 1.164. */
	static byte[] frame(int y) {
		// NV21 holds width times height luma bytes plus half as many chroma bytes: 307200 + 153600
		// = 460800.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, 0, 640 * 480, (byte) y);
		// Chroma 128 carries no colour, so red depends on y alone; for example y=100 gives
		// (100-16)*1.164, about 98, and y=16 gives 0.
		Arrays.fill(f, 640 * 480, f.length, (byte) 128);
		return f;
	}

	private ShadowSoundPool sounds() {
		// Reads the private pool of the static VoiceUtil the activity holds, so the test can ask
		// which resources were played.
		return Shadow.extract(ReflectionHelpers.<SoundPool>getField(HeartrateActivity.voice, "pool"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void measureShowsTheRateSoundsTheBeatsAndSavesTheReading() throws Exception {
		start.performClick();
		Camera camera = screen.mcamera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		// A red average of 0 must give the noblood tip; the next frame, about 98, must give the
		// ordinary tip.
		shadowOf(camera).invokePreviewCallback(frame(16));
		assertEquals(screen.getString(R.string.noblood), tip.getText().toString());
		shadowOf(camera).invokePreviewCallback(frame(100));
		assertEquals(screen.getString(R.string.tip), tip.getText().toString());
		// Alternates frames of red about 200 and 191, (188-16)*1.164 and (180-16)*1.164, so the
		// analysis sees a pulse; it waits at most 100 rounds of 100 ms for the rate text.
		for (int i = 0; !tip.getText().toString().startsWith(screen.getString(R.string.heart_rate_show)); i++) {
			shadowOf(camera).invokePreviewCallback(frame(i % 2 == 0 ? 188 : 180));
			// After the second frame the tip must already read wait.
			if (i == 1) assertEquals(screen.getString(R.string.wait), tip.getText().toString());
			Thread.sleep(100);
			assertTrue(i < 100);
		}
		// The rate is whatever MyHeartrate computed; the test checks only that the text and the
		// saved record agree with it.
		int rate = MyHeartrate.realheart;
		assertEquals(screen.getString(R.string.heart_rate_show) + rate, tip.getText().toString());
		assertTrue(sounds().wasResourcePlayed(R.raw.beat));
		HostSurfaceViewShadow heart = Shadow.extract(screen.findViewById(R.id.heartview));
		HostSurfaceViewShadow wave = Shadow.extract(screen.findViewById(R.id.waveview));
		assertTrue(heart.getPostedFrames() > 0 && wave.getPostedFrames() > 0);

		// The second click ends the measurement: the camera is released, the tip is reset, and one
		// record is saved with today's date and the rate.
		start.performClick();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(screen.getString(R.string.please_start), tip.getText().toString());
		List<RecordBean> saved = new Recorddao().get(new Recorddbhelper(screen));
		assertEquals(1, saved.size());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), saved.get(0).getDate());
		assertEquals(rate, saved.get(0).getHeartrate());

		// A start and stop with no frames in between yields no reading, so no second record may
		// appear.
		start.performClick();
		start.performClick();
		assertEquals(1, new Recorddao().get(new Recorddbhelper(screen)).size());
	}

	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls every 100 ms and fails after about 10 s.
		for (int i = 0; !done.call(); i++) {
			assertTrue(i < 100);
			Thread.sleep(100);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lostPulseSoundsTheAlarmThenTheLineUnlessItComesBack() throws Exception {
		start.performClick();
		Camera camera = screen.mcamera;
		shadowOf(camera).invokePreviewCallback(frame(188));
		waitFor(() -> sounds().wasResourcePlayed(R.raw.beat));
		// A dark frame followed within a second by a pulse frame must not lead to the alarm, even
		// after 3 s of main-looper time.
		shadowOf(camera).invokePreviewCallback(frame(100));
		// Real sleeps let the background threads handle each frame; idleFor advances only the main
		// looper's clock.
		Thread.sleep(500);
		shadowOf(camera).invokePreviewCallback(frame(188));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(sounds().wasResourcePlayed(R.raw.alarm));

		// A dark frame with no recovery: the alarm must sound within 2 s of looper time, and the
		// line sound only about 700 ms later.
		shadowOf(camera).invokePreviewCallback(frame(100));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(sounds().wasResourcePlayed(R.raw.alarm));
		assertFalse(sounds().wasResourcePlayed(R.raw.line));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertTrue(sounds().wasResourcePlayed(R.raw.line));
	}

	/** Whether the view's last posted frame shows the reading's and the trace's colour. */
	private boolean drawn(int id) {
		// Reads the private frame bitmap of the view's shadow and scans every pixel for that exact
		// opaque colour.
		Bitmap f = ReflectionHelpers.getField(Shadow.extract(screen.findViewById(id)), "frame");
		for (int x = 0; x < f.getWidth(); x++)
			for (int y = 0; y < f.getHeight(); y++)
				if (f.getPixel(x, y) == 0xff65f0e0) return true;
		return false;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDenserScreenDrawsTheReadingAndTheTraceAtItsPace() throws Exception {
		// On an xhdpi screen the wave view must post fewer than 20 frames in one second of wall
		// time, and both views must draw the colour.
		start.performClick();
		HostSurfaceViewShadow wave = Shadow.extract(screen.findViewById(R.id.waveview));
		int posted = wave.getPostedFrames();
		Thread.sleep(1000);
		assertTrue(wave.getPostedFrames() - posted < 20);
		assertTrue(drawn(R.id.heartview) && drawn(R.id.waveview));
	}

	@Test
	public void theTraceDropsOnlySegmentsThatHaveScrolledOut() throws Exception {
		// The on-screen wave view is hidden and given 300 ms before a separate WaveView is built
		// and stepped by hand.
		screen.findViewById(R.id.waveview).setVisibility(View.GONE);
		Thread.sleep(300);
		WaveView wave = new WaveView(screen);
		// Gives the shadow a 320x220 surface, since nothing lays this view out.
		ReflectionHelpers.setField(Shadow.extract(wave), "size", new Rect(0, 0, 320, 220));
		Vector<?> lines = ReflectionHelpers.getField(wave, "lines");
		int limitx = ReflectionHelpers.getField(wave, "limitx");
		List<Object> moving = new ArrayList<>();
		// isdraw is static, so it is cleared after the loop to leave the later tests as they were.
		HeartrateActivity.isdraw = true;
		// Each round marks a beat on every third step, creates a segment, checks that every
		// segment still on screen in the last round has survived, and then draws.
		for (int i = 0; i < 100; i++) {
			Commonvalue.sethasbeat(i % 3 == 0);
			ReflectionHelpers.callInstanceMethod(wave, "create");
			assertTrue(lines.containsAll(moving));
			wave.new DrawThread().SimpleDraw();
			moving.clear();
			// Segments starting left of limitx have not scrolled out yet and must still be there
			// next round.
			for (Object l : lines) if (((WaveView.Line) l).getStartx() < limitx) moving.add(l);
		}
		HeartrateActivity.isdraw = false;
		// At most four segments beyond the visible ones may remain, so the scrolled-out ones are
		// being dropped.
		assertTrue(lines.size() <= moving.size() + 4);
	}

	@Test
	public void theHeartLoopKeepsGoingWithoutASurface() throws Exception {
		HeartView gone = new HeartView(screen);
		// Sets flag by reflection so the MyHeart loop runs on a view that was never attached and
		// so has no surface.
		ReflectionHelpers.setField(gone, "flag", true);
		Thread loop = new Thread(gone.new MyHeart());
		loop.start();
		Thread.sleep(300);
		// After 300 ms the thread must still be running, not ended by an exception.
		assertTrue(loop.isAlive());
		loop.interrupt();
		loop.join();
	}

	@Test
	public void aCameraWithoutTorchWarnsAndACameraErrorStops() {
		Camera probe = Camera.open();
		// The test relies on these Parameters being the ones the screen's camera gets, so limiting
		// their flash modes reaches the next Camera.open.
		Camera.Parameters shared = probe.getParameters();
		probe.release();
		shadowOf(shared).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
		try {
			start.performClick();
			assertEquals(screen.getString(R.string.led_error_tip), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restores the flash modes in finally, since these Parameters outlive this test's
			// camera.
			shadowOf(shared).setSupportedFlashModes("auto", "on", "off");
		}
		Camera camera = screen.mcamera;
		// Calls the error callback the screen registered, as the camera service would; the screen
		// must then toast, release the camera and clear mcamera.
		ReflectionHelpers.<Camera.ErrorCallback>getField(camera, "mErrorCallback")
				.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
		assertEquals(screen.getString(R.string.camera_error_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(screen.mcamera);
	}

	@Test
	public void helpOpensTheHelpScreen() {
		screen.findViewById(R.id.help).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Help.class.getName(), next.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, next).setup().get();
		// The first child of Help's content view must show helptip.
		assertEquals(help.getString(R.string.helptip),
				((TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}

	@Test
	public void firstBackOnlyShowsTheHint() {
		back(welcome.get());
		assertEquals(screen.getString(R.string.click), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// A second press right after the first must finish the tab screen.
		back(welcome.get());
		assertTrue(screen.isFinishing());
	}

	/** Presses and releases Back on a screen, as a device's key does. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs the main looper so that whatever the key posted runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quietMeasurementSetsTheRateAfterFourSamples() throws Exception {
		// Opens a camera only to hand one to getheartvalue; no screen is involved.
		Camera camera = Camera.open();
		// realheart is static and may be left set by an earlier test, so it is zeroed and then
		// polled until the computation writes it.
		MyHeartrate.realheart = 0;
		for (int i = 0; MyHeartrate.realheart == 0; i++) {
			assertTrue(i < 100);
			MyHeartrate.getheartvalue(frame(i % 2 == 0 ? 188 : 180), camera);
			Thread.sleep(100);
		}
		// Without a running screen the rate must equal Commonvalue.Normalheart, and the sample
		// list must be emptied.
		assertEquals(Commonvalue.Normalheart, MyHeartrate.realheart);
		assertTrue(MyHeartrate.sample.isEmpty());
		camera.release();
	}
}
