/*
 * Draws a scrolling pulse trace on a SurfaceView from a background thread and sounds an alarm when
 * the beat is lost. Once the surface exists, a DrawThread loops while recording. Each pass runs
 * logic(), which decides from the red reading and heart rate whether a beat is due, then create(),
 * which appends a flat segment or a four-segment spike at startx and prunes old ones. SimpleDraw()
 * then paints and shifts every segment, and the thread sleeps wait milliseconds. The alarm
 * runnables are posted to the Handler made in init().
 */
package cn.brirovia.heart.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.brirovia.heart.util.MyHeartrate;

import java.util.Iterator;
import java.util.Vector;

public class WaveView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;

	private boolean recording = false;

	private Bitmap bg;

	private Vector<Line> lines = new Vector<Line>();

	Canvas canvas = null;

	// wave size
	private static int startx;
	/**
	 * These sizes are shared by all instances and set by change() from the screen density. A
	 * density below 1.0 other than 0.75 leaves them at their previous values, or zero if none
	 * were ever set.
	 */
	private static int endx;
	private static int length;
	private static int length1;
	private static int length2;
	private static int length3;
	private static int length4;

	private static int minY;
	private static int maxY;
	private static int normalY;
	private static long wait;

	private int lastX;
	private int lastY;
	private int limitx;
	private int linewidth;

	private Handler handler;

	private boolean havetest = false;
	private boolean havealarm = false;
	private long startwait = 2000;// delay before the no-heartbeat alarm
	private long linewait = 700;
	private int heartRate = 75;

	public WaveView(Context context) {
		super(context);
		init(context);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Reads HeartrateActivity.dm, so those metrics must be set before any WaveView is constructed;
	 * limitx and linewidth are per instance, the other sizes static.
	 */
	private void change() {
		// Densities of 1.5 and above use the first sizes, 1.0 up to 1.5 the second, 0.75 the third.
		if (HeartrateActivity.dm.density >= 1.5) {
			startx = 15;
			endx = 280;
			length = 24;
			length1 = 6;
			length2 = 8;
			length3 = 6;
			length4 = 4;
			minY = 50;
			maxY = 140;
			normalY = 100;
			// Segments starting at or past limitx are no longer drawn or moved and create() drops
			// them, e.g. 280 - 24 / 3 = 272 here.
			limitx = endx - length / 3;
			linewidth = 2;
			wait = 200;

		} else if (HeartrateActivity.dm.density >= 1.0) {
			startx = 12;
			endx = 190;
			length = 16;
			length1 = 4;
			length2 = 6;
			length3 = 4;
			length4 = 2;
			minY = 40;
			maxY = 90;
			normalY = 70;
			// Here limitx is 190 - 16 / 2 = 182.
			limitx = endx - length / 2;
			linewidth = 2;
			wait = 150;
		} else if (HeartrateActivity.dm.density == 0.75) {
			startx = 9;
			endx = 128;
			length = 12;
			length1 = 2;
			length2 = 5;
			length3 = 3;
			length4 = 2;
			minY = 30;
			maxY = 60;
			normalY = 45;
			limitx = endx - length;
			linewidth = 2;
			wait = 100;
		}
	}

	/**
	 * Each creation of the surface starts a fresh DrawThread, which runs until surfaceDestroyed()
	 * clears recording and the loop reaches its next check.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		recording = true;
		new DrawThread().start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		recording = false;
	}

	/**
	 * The Handler and runnables must exist before create() posts or removes them, and change()
	 * fills the sizes the first draw pass uses.
	 */
	private void init(Context context) {
		bg = BitmapFactory
				.decodeResource(getResources(), R.drawable.wavebg);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		handler = new Handler();
		delayedalarm = new Runnable() {
			@Override
			public void run() {
				System.out.println("****i have action***");
				alarm();
			}
		};
		alarmaction = new Runnable() {
			@Override
			public void run() {
				HeartrateActivity.voice.play(3);
			}
		};
		lineaction = new Runnable() {
			@Override
			public void run() {
				HeartrateActivity.voice.play(2);
			}
		};
		change();
	}

	/**
	 * Plays sound 3 at once and sound 2 linewait (700) milliseconds later; create() removes both
	 * when the finger returns.
	 */
	private void alarm() {
		handler.post(alarmaction);
		handler.postDelayed(lineaction, linewait);
	}

	/**
	 * T1 holds the time of the current reading and T2 the time of the last beat, or of the first
	 * finger reading while it is still 0.
	 */
	private long T1;
	private long T2;

	/**
	 * Acts only while the red reading is at or above the finger threshold, with heartRate falling
	 * back to 75 when none is measured. The interval is random: heartRate 80 and Math.random() 0.5
	 * give 60 / (0.5 * 120) = 1.0 s, so a beat is flagged once 1000 ms have passed since T2.
	 * Setting T2 at the first reading keeps T1 - 0 from flagging one at once.
	 */
	private void logic() {
		if (HeartrateActivity.red >= Commonvalue.fingervalue) {
			T1 = System.currentTimeMillis();
			if (T2 == 0) {
				T2 = System.currentTimeMillis();
			}
			heartRate = MyHeartrate.realheart;
			if (heartRate <= 0) {
				heartRate = 75;
			}
			if (!Commonvalue.hasbeat) {

				double rateTime = (60 / (Math.random() * (heartRate * 1.5)));
				if (T1 - T2 > rateTime * 1000) {
					Commonvalue.sethasbeat(true);
					T2 = System.currentTimeMillis();
				}
			}
		}
	}

	/* Create Test Image */
	private void create() {
		// The spike widths length1 to length4 sum to length in every density branch (6 + 8 + 6 + 4
		// = 24), so a spike spans one flat segment and the trace stays joined after each shift;
		// for that branch it runs (15,100), (21,50), (29,140), (35,80), (39,100).
		if (HeartrateActivity.isdraw) {
			if (Commonvalue.hasbeat) {
				HeartrateActivity.voice.play(1);
				havetest = true;
				Commonvalue.sethasbeat(false);
				Line l1 = new Line();
				l1.setType(1);
				l1.setStartx(startx);
				l1.setStarty(normalY);
				l1.setEndx(startx + length1);
				l1.setEndy(minY);
				lastX = startx + length1;
				lastY = minY;
				Line l2 = new Line();
				l2.setType(1);
				l2.setStartx(lastX);
				l2.setStarty(lastY);
				l2.setEndx(lastX + length2);
				l2.setEndy(maxY);
				lastX += length2;
				lastY = maxY;

				Line l3 = new Line();
				l3.setType(1);
				l3.setStartx(lastX);
				l3.setStarty(lastY);
				l3.setEndx(lastX + length3);
				l3.setEndy(normalY - 20);
				lastX += length3;
				lastY = normalY - 20;

				Line l4 = new Line();
				l4.setType(1);
				l4.setStartx(lastX);
				l4.setStarty(lastY);
				l4.setEndx(lastX + length4);
				l4.setEndy(normalY);

				lines.add(l1);
				lines.add(l2);
				lines.add(l3);
				lines.add(l4);

			} else {
				Line l = new Line();
				l.setType(1);
				l.setStartx(startx);
				l.setStarty(normalY);
				l.setEndx(startx + length);
				l.setEndy(normalY);
				lines.add(l);
			}

			// The oldest segments sit at the front and have moved furthest, so only the first four
			// are checked; later ones are removed by reference because removing index 0 shifts the
			// indices.
			if (lines.size() > 4) {
				Line lastline = lines.get(0);
				Line last2line = lines.get(1);
				Line last3line = lines.get(2);
				Line last4line = lines.get(3);
				if (lastline.getStartx() >= limitx) {
					lines.remove(0);
				}
				if (last2line.getStartx() >= limitx) {
					lines.remove(last2line);
				}
				if (last3line.getStartx() >= limitx) {
					lines.remove(last3line);
				}
				if (last4line.getStartx() >= limitx) {
					lines.remove(last4line);
				}
			}
			// With the finger on, or before any beat has been drawn, a pending alarm is cancelled;
			// after a beat, a reading at or below the threshold schedules it startwait
			// milliseconds ahead, once until cancelled.
			if (HeartrateActivity.red > Commonvalue.fingervalue || !havetest) {
				if (havealarm) {
					havealarm = false;
					handler.removeCallbacks(delayedalarm);
					handler.removeCallbacks(alarmaction);
					handler.removeCallbacks(lineaction);
					System.out.println("****i have delete message****");
				}
			} else {
				if (!havealarm) {
					havealarm = true;
					handler.postDelayed(delayedalarm, startwait);
					System.out.println("****i have send message****");
				}
			}

		} else {
			// When drawing is off, everything resets so the next session starts with an empty
			// trace, no pending alarm and no sound.
			if (lines.size() != 0) {
				lines.clear();
			}
			havetest = false;
			havealarm = false;
			handler.removeCallbacks(delayedalarm);
			handler.removeCallbacks(alarmaction);
			handler.removeCallbacks(lineaction);
			HeartrateActivity.voice.stop();
		}
	}

	private Runnable delayedalarm;
	private Runnable alarmaction;
	private Runnable lineaction;

	/**
	 * Each pass draws a new segment at startx once before its first shift; an exception is printed
	 * and the loop goes on.
	 */
	class DrawThread extends Thread {

		private Paint paint = new Paint();

		public DrawThread() {

		}

		@Override
		public void run() {
			while (recording) {
				try {

					logic();
					create();
					SimpleDraw();
					Thread.sleep(wait);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		void SimpleDraw() {
			try {
				// lockCanvas returns null when the surface is not available, and then nothing is
				// drawn or posted.
				canvas = holder.lockCanvas(null);
				if (canvas != null) synchronized (canvas) {
					paint.setColor(0xff353744);
					canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

					canvas.drawBitmap(bg, 0, 0, null);
					paint.setAntiAlias(true);
					paint.setStrokeWidth(linewidth);
					paint.setColor(0xff65f0e0);
					paint.setStyle(Paint.Style.FILL);
					paint.setStrokeJoin(Paint.Join.MITER);
					paint.setDither(true);

					Line line;

					canvas.clipRect(startx, minY, endx, maxY);
					for (Iterator<Line> iterator = lines.iterator(); iterator
							.hasNext();) {
						line = iterator.next();
						if (line.getStartx() < limitx) {
							canvas.drawLine(line.getStartx(), line.getStarty(),
									line.getEndx(), line.getEndy(), paint);
							// Shifting each segment right by length after drawing scrolls the
							// trace; segments at or past limitx stay put until create() drops
							// them.
							line.setStartx(line.getStartx() + length);
							line.setEndx(line.getEndx() + length);
						}
					}

				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	class Line {

		private int startx;
		private int endx;
		private int starty;
		private int endy;
		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getStartx() {
			return startx;
		}

		public void setStartx(int startx) {
			this.startx = startx;
		}

		public int getStarty() {
			return starty;
		}

		public void setStarty(int starty) {
			this.starty = starty;
		}

		public int getEndx() {
			return endx;
		}

		public void setEndx(int endx) {
			this.endx = endx;
		}

		public int getEndy() {
			return endy;
		}

		public void setEndy(int endy) {
			this.endy = endy;
		}

	}
}
