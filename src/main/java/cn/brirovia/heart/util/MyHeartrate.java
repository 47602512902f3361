/*
 * Estimates pulse from camera preview frames by tracking the average red level under a fingertip.
 * When a frame's red average differs from the previous one by more than DEVIATION, it counts as a
 * beat. Once at least a second has passed, the beats are turned into beats per minute and kept as
 * a sample. Four or more samples are averaged into realheart. All state is static and shared by
 * both methods, which are synchronized on the class; the processing flag also makes an overlapping
 * call return at once.
 */
package cn.brirovia.heart.util;

import android.content.Context;
import android.hardware.Camera;

import cn.brirovia.heart.activity.Commonvalue;
import cn.brirovia.heart.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyHeartrate {
    private static double heartbeat;
    private static double totaltime;
    private static long startsecond;
    private static int lastvalue;
    private static String tip = "";
    private static final AtomicBoolean processing = new AtomicBoolean(false);
    public static List<Integer> sample = new ArrayList<Integer>();
    public static int realheart = 0;

    /**
     * 获取心率 并将过程返回
     */
    public static synchronized String getheart(byte[] data, Camera camera,Context c) {
        // A null frame or a busy flag returns the noblood text without changing any state.
        if (data == null || !processing.compareAndSet(false, true))  return c.getString(R.string.noblood);
        int averageheart = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(),
                camera.getParameters().getPreviewSize().width,
                camera.getParameters().getPreviewSize().height);
        // A red average of 0 or 255 is rejected, and the flag is released before returning.
        if (averageheart == 0 || averageheart >= 255) {
            processing.set(false);
            return c.getString(R.string.noblood);
        }
        // Below fingervalue, lastvalue and the beat count are reset, so the next bright frame
        // starts a new timing window.
        if (averageheart < Commonvalue.fingervalue) {
            lastvalue = 0;
            heartbeat = 0;
            tip = c.getString(R.string.tip);
        } else {
            if (lastvalue > 0) {
                // Here the change must be strictly greater than DEVIATION, while getheartvalue
                // also accepts an equal change.
                if (Math.abs(lastvalue - averageheart) > Commonvalue.DEVIATION) {
                    Commonvalue.setbeat(true);
                    heartbeat++;
                    lastvalue = averageheart;
                    // Elapsed seconds since the window began. For example, 2 beats in 1.5 s give
                    // d=1.333 and avgheart=80.
                    totaltime = (System.currentTimeMillis() - startsecond) / 1000d;
                    tip = c.getString(R.string.wait);
                    if (totaltime >= 1) {
                        double d = (heartbeat / totaltime);
                        int avgheart = (int) (60 * d);
                        // A rate outside Minheart..Maxheart is stored as Normalheart, so one bad
                        // window cannot pull the average far off.
                        if(avgheart>= Commonvalue.Minheart&&avgheart<= Commonvalue.Maxheart){
                            sample.add(avgheart);
                        }else{
                            sample.add(Commonvalue.Normalheart);
                        }

                        heartbeat = 0;
                        startsecond = System.currentTimeMillis();
                        // This method never clears sample, so the average covers every sample
                        // since the last clear made by getheartvalue. For example, 70, 80, 75 and
                        // 79 give 304/4=76.
                        if (sample.size() >= 4) {
                            int heartrate = 0;
                            for (int y = 0; y < sample.size(); y++) {
                                System.out.println(sample.get(y));
                                heartrate += sample.get(y);
                            }
                            realheart=heartrate/sample.size();
                            // The division is integer, so the shown rate is truncated.
                            tip = c.getString(R.string.heart_rate_show) + heartrate / sample.size();

                        }
                    }

                }
            } else {
                // The first bright frame sets the baseline and starts the clock, but counts no
                // beat.
                lastvalue = averageheart;
                startsecond = System.currentTimeMillis();
                heartbeat = 0;
            }
        }
        processing.set(false);
        // Returns the last stored tip, which stays unchanged when this frame caused no event.
        return tip;

    }

    /**
     * Runs the same detection without building status text, using a fixed brightness threshold of
     * 170 and a change of at least DEVIATION. After each reading it clears the samples, so every
     * result comes from a fresh batch of four.
     */
    public static synchronized void getheartvalue(byte[] data, Camera camera) {
        if (data == null || !processing.compareAndSet(false, true))  return;
        int averageheart = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(),
                camera.getParameters().getPreviewSize().width,
                camera.getParameters().getPreviewSize().height);
        if (averageheart == 0 || averageheart >= 255) {
            processing.set(false);
            return;
        }
        if (averageheart < 170) {
            lastvalue = 0;
            heartbeat = 0;
        } else {
            if (lastvalue > 0) {
                if (Math.abs(lastvalue - averageheart) >= Commonvalue.DEVIATION) {
                    heartbeat++;
                    lastvalue = averageheart;
                    totaltime = (System.currentTimeMillis() - startsecond) / 1000.0d;
                    if (totaltime >= 1) {
                        double d = (heartbeat / totaltime);
                        int avgheart = (int) (60 * d);
                        if(avgheart>= Commonvalue.Minheart&&avgheart<= Commonvalue.Maxheart){
                            sample.add(avgheart);
                        }else{
                            sample.add(Commonvalue.Normalheart);
                        }

                        System.out.println("******" + (int) (60 * d));
                        heartbeat = 0;
                        startsecond = System.currentTimeMillis();

                        if (sample.size() >= 4) {
                            int heartrate = 0;
                            System.out.println("---------------");
                            for (int y = 0; y < sample.size(); y++) {
                                System.out.println(sample.get(y));
                                heartrate += sample.get(y);
                            }
                            System.out.println("---------------");
                            System.out.println("********:" + heartrate / sample.size());
                            realheart = heartrate / sample.size();
                            tip = "heart rate:" + heartrate / sample.size();
                            // Clearing sample and zeroing lastvalue make the next bright frame the
                            // new baseline, so the next reading starts from nothing.
                            sample.clear();
                            lastvalue = 0;
                        }
                    }

                }
            } else {
                lastvalue = averageheart;
                startsecond = System.currentTimeMillis();
                heartbeat = 0;
            }
        }
        processing.set(false);

    }
}
