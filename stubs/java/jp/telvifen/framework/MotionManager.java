package jp.telvifen.framework;

import jp.telvifen.RuntimeModel;
import jp.telvifen.motion.Motion;
import jp.telvifen.motion.MotionQueue;

/**
 * Stand-in for the Live2D runtime's motion manager: the motion queue with priorities. A motion is
 * reserved with a priority above the playing and the reserved ones, then started.
 */
public final class MotionManager extends MotionQueue {

    private int current;
    private int reserve;

    /** Starts the motion with the priority. */
    public synchronized int startMotionPrio(Motion motion, int priority) {
        if (priority == reserve) reserve = 0;
        current = priority;
        return startMotion(motion);
    }

    @Override
    public synchronized boolean updateParam(RuntimeModel model) {
        boolean updated = super.updateParam(model);
        if (isFinished()) current = 0;
        return updated;
    }

    /** Reserves the priority; false when a motion of the same or higher one plays or waits. */
    public synchronized boolean reserveMotion(int priority) {
        if (priority <= reserve || priority <= current) return false;
        reserve = priority;
        return true;
    }

    /** Sets the reserved priority. */
    public synchronized void setReservePriority(int priority) {
        reserve = priority;
    }

    /** Logs each motion that starts. */
    public void enableDebugLog() {
        debug = true;
    }
}
