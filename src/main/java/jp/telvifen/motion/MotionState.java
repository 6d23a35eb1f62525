/*
 * Per-run state of one MotionBase. MotionBase.evaluate writes loopCount and time, and the
 * one-element updated array is the same object it hands to the parameter mapper.
 */
package jp.telvifen.motion;

public class MotionState {
    public int frameIndex;
    public int loopCount;
    public float time;
    public boolean[] updated = new boolean[1];
    public boolean enabled = true;
    public float weight = 1;
    MotionBase owner;
    public float duration;

    protected MotionState(MotionBase motion) {
        owner = motion;
    }

    private boolean isFinished() {
        return updated[0];
    }

    private MotionBase getOwner() {
        return owner;
    }

    /**
     * A state counts as inactive once evaluation leaves updated[0] true, even while enabled.
     */
    public final boolean isActive() {
        return enabled && !updated[0];
    }
}
