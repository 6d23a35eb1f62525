package jp.telvifen.h;

import jp.telvifen.motion.Motion;

/**
 * Stand-in for the Live2D runtime's motion manager: the motion queue with priorities. A motion is
 * reserved with a priority above the playing and the reserved ones, then started.
 */
public final class g extends jp.telvifen.motion.MotionQueue {

    private int current;
    private int reserve;

    /** Starts the motion with the priority. */
    public synchronized int a(Motion motion, int priority) {
        if (priority == reserve) reserve = 0;
        current = priority;
        return startMotion(motion);
    }

    @Override
    public synchronized boolean updateParam(jp.telvifen.RuntimeModel model) {
        boolean updated = super.updateParam(model);
        if (isFinished()) current = 0;
        return updated;
    }

    /** Reserves the priority; false when a motion of the same or higher one plays or waits. */
    public synchronized boolean a(int priority) {
        if (priority <= reserve || priority <= current) return false;
        reserve = priority;
        return true;
    }

    /** Sets the reserved priority. */
    public synchronized void b(int priority) {
        reserve = priority;
    }

    /** Logs each motion that starts. */
    public void c() {
        debug = true;
    }
}
