/*
 * A motion state that also keeps its ExpressionData parent, a last index starting at
 * MotionBase.INVALID_ID, and two value arrays that start out null.
 */
package jp.telvifen.motion;

public final class ChainedMotionState extends MotionState {
    final ExpressionData parent;
    int lastIndex = MotionBase.INVALID_ID;
    float[] valuesA = null;
    float[] valuesB = null;

    public ChainedMotionState(ExpressionData expressionData,
                              MotionBase motionData) {
        super(motionData);
        this.parent = expressionData;
    }

    // Prefers valuesB when it has been set
    public final float[] getValues() {
        return this.valuesB != null ? this.valuesB : this.valuesA;
    }
}
