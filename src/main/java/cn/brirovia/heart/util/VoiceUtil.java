/*
 * Loads three sounds into one SoundPool at construction and keeps, for each sound number, the id
 * of its latest stream so stop can end it. Index 0 of both arrays is never used.
 */
package cn.brirovia.heart.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.brirovia.heart.activity.R;

/**
 * Plays the short sounds of the test screen: 1 = beat, 2 = line, 3 = alarm.
 */
public class VoiceUtil {
    private final SoundPool pool;
    private final int[] sounds = new int[4];
    private final int[] streams = new int[4];

    public VoiceUtil(Context context) {
        // At most three streams play at once; a fourth play makes the pool stop one of the others.
        pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        sounds[1] = pool.load(context, R.raw.beat, 1);
        sounds[2] = pool.load(context, R.raw.line, 1);
        sounds[3] = pool.load(context, R.raw.alarm, 1);
    }

    public void play(int sound) {
        // A second play of the same sound overwrites its stream id, so stop ends only the latest
        // one; a failed play stores 0, which stop skips.
        streams[sound] = pool.play(sounds[sound], 1, 1, 1, 0, 1);
    }

    /** Stops every sound still playing. */
    public void stop() {
        for (int i = 1; i < streams.length; i++) {
            if (streams[i] != 0) {
                pool.stop(streams[i]);
                streams[i] = 0;
            }
        }
    }
}
