package jp.telvifen.motion;

import android.util.Log;

import java.util.ArrayList;

import jp.telvifen.util.TimeUtil;

/**
 * Stand-in for the Live2D runtime's motion queue: plays motions by time, a new one fading the
 * others out; a motion ends after its duration and fade out. The app starts motions on the main
 * thread and updates them on the GL thread, so the queue is synchronized.
 */
public class MotionQueue {

    private static final class Entry {
        final Motion motion;
        final long start;
        long end;

        Entry(Motion motion, long start) {
            this.motion = motion;
            this.start = start;
            this.end = motion.duration < 0 ? Long.MAX_VALUE : start + motion.duration;
        }
    }

    private final ArrayList<Entry> queue = new ArrayList<Entry>();
    protected boolean debug;

    /** Starts the motion, fading out the ones playing; returns the number playing. */
    public synchronized int startMotion(Motion motion) {
        long now = TimeUtil.now();
        for (Entry entry : queue) {
            entry.end = Math.min(entry.end, now + entry.motion.fadeOut);
        }
        queue.add(new Entry(motion, now));
        if (debug) Log.d("MotionQueue", "start motion, duration " + motion.duration + " ms");
        return queue.size();
    }

    /** Sets the playing motions' parameters on the model; false when none plays. */
    public synchronized boolean updateParam(jp.telvifen.RuntimeModel model) {
        long now = TimeUtil.now();
        boolean updated = false;
        for (int i = 0; i < queue.size(); i++) {
            Entry entry = queue.get(i);
            if (now >= entry.end) {
                queue.remove(i--);
                continue;
            }
            float weight = 1;
            if (entry.motion.fadeIn > 0) weight = Math.min(weight, (now - entry.start) / (float) entry.motion.fadeIn);
            if (entry.motion.fadeOut > 0 && entry.end != Long.MAX_VALUE) {
                weight = Math.min(weight, (entry.end - now) / (float) entry.motion.fadeOut);
            }
            entry.motion.updateParam(model, now - entry.start, weight);
            updated = true;
        }
        return updated;
    }

    /** True when no motion plays. */
    public synchronized boolean isFinished() {
        return queue.isEmpty();
    }

    /** Stops all motions. */
    public synchronized void stopAllMotions() {
        queue.clear();
    }
}
