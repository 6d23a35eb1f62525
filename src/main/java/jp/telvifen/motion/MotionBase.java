/*
 * Base for motions read from a stream. load reads two ids, a parameter mapper, a type, target
 * integers and weights, and widens a static index range shared by all instances. evaluate asks the
 * mapper for an interpolation depth, corner positions and fractions through the context's buffers.
 * It blends the target integers across those corners and stores the result in the state's
 * loopCount. It then fills the state's time from the weights through ParamInterpolator unless the
 * state came back marked as updated. Subclasses supply state creation, application to a drawable,
 * part count and reset.
 */
package jp.telvifen.motion;

import jp.telvifen.ModelContext;
import jp.telvifen.ModelDebug;
import jp.telvifen.io.LoadStream;
import jp.telvifen.io.Loadable;
import jp.telvifen.id.DstBaseId;
import jp.telvifen.id.ParamId;
import jp.telvifen.param.ParamMapper;
import jp.telvifen.render.DrawableBase;
import jp.telvifen.util.ParamInterpolator;

/**
 * Loadable base whose values are interpolated from the current parameters.
 */
public abstract class MotionBase implements Loadable {
    protected ParamMapper deformer = null;
    /**
     * This value is the initial lastIndex of ChainedMotionState.
     */
    public static final int INVALID_ID = -2;
    public static final int DEFAULT_LIMIT = 500;
    ParamId dataB;
    DstBaseId dataA;
    ParamId dataC = null;
    /**
     * Depth values for evaluate's unrolled two-, three- and four-axis branches. Depths above four
     * use the generic loop.
     */
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    /**
     * Target integers, looked up by the corner positions the mapper returns. weights is used only
     * for the time interpolation.
     */
    int[] indices;
    protected int type;
    float[] weights;

    @Override
    public void load(LoadStream input) throws Exception {
        // Fields are read in a fixed order that must match the stream. dataC is present only from
        // format version 11 on and stays null for older data.
        dataB = (ParamId) input.readObject();
        dataA = (DstBaseId) input.readObject();
        deformer = (ParamMapper) input.readObject();
        type = input.readInt();
        indices = input.readIntArray();
        weights = input.readFloatArray();
        if (input.getFormatVersion() >= 11) {
            dataC = (ParamId) input.readObject();
        }

        // Widens the shared range over every loaded motion. The else-if is enough because min
        // never exceeds max, since both start at 500.
        int[] targetIndices = indices;
        for (int i = targetIndices.length - 1; i >= 0; i--) {
            int currentTargetIndex = targetIndices[i];
            if (currentTargetIndex < minParamIndex) {
                minParamIndex = currentTargetIndex;
            } else if (currentTargetIndex > maxParamIndex) {
                maxParamIndex = currentTargetIndex;
            }
        }
    }

    public abstract MotionState createState();

    public abstract void apply(DrawableBase model, MotionState state);

    public abstract int getPartCount();

    public abstract void reset();

    /**
     * These are static, so every loaded instance widens one range, which nothing shown resets.
     * Values between the bounds leave it unchanged.
     */
    static int minParamIndex = 500;
    static int maxParamIndex = 500;

    public void evaluate(ModelContext context, MotionState state) throws Exception {
        // Cleared before the mapper runs. The local updated is the same array, so anything
        // calcInterpolationDepth writes into it is seen in the time check at the end.
        state.updated[0] = false;
        ParamMapper deformer = this.deformer;
        boolean[] updated = state.updated;

        int[] targets = this.indices;
        int depth = deformer.calcInterpolationDepth(context, updated);
        short[] indices = context.getSharedIndexBuffer();
        float[] values = context.getTempFloats();
        // Fills the context's buffers. Below, 1 << depth positions into targets and depth
        // fractions are read from them.
        deformer.calcInterpolationIndices(indices, values, depth);

        // Multilinear interpolation of the target values, one axis per depth level
        int result;
        // Corner k takes the high end of axis j when bit j of k is set, and each blend step
        // truncates toward zero through the int cast. Example: depth 1 with targets 10 and 20 and
        // fraction 0.25 gives 12.5, stored as 12.
        if (depth <= 0) {
            result = targets[indices[0]];
        } else if (depth == 1) {
            int a = targets[indices[0]], b = targets[indices[1]];
            float fraction = values[0];
            result = (int) (a + (b - a) * fraction);
        } else if (depth == STATE_TWO) {
            // Example: corners 0, 10, 20, 40 with f1 0.5 and f2 0.5 give i1 5, i2 30 and a result
            // of 17.5, stored as 17.
            int v1 = targets[indices[0]];
            int v2 = targets[indices[1]];
            int v3 = targets[indices[2]];
            int v4 = targets[indices[3]];
            float f1 = values[0];
            float f2 = values[1];
            int i1 = (int) (v1 + (v2 - v1) * f1);
            int i2 = (int) (v3 + (v4 - v3) * f1);
            result = (int) (i1 + (i2 - i1) * f2);
        } else if (depth == STATE_THREE) {
            int v1 = targets[indices[0]];
            int v2 = targets[indices[1]];
            int v3 = targets[indices[2]];
            int v4 = targets[indices[3]];
            int v5 = targets[indices[4]];
            int v6 = targets[indices[5]];
            int v7 = targets[indices[6]];
            int v8 = targets[indices[7]];
            float f1 = values[0];
            float f2 = values[1];
            float f3 = values[2];
            int i1 = (int) (v1 + (v2 - v1) * f1);
            int i2 = (int) (v5 + (v6 - v5) * f1);
            int i3 = (int) (v3 + (v4 - v3) * f1);
            int i4 = (int) (v7 + (v8 - v7) * f1);
            int i5 = (int) (i1 + (i3 - i1) * f2);
            int i6 = (int) (i2 + (i4 - i2) * f2);
            result = (int) (i5 + (i6 - i5) * f3);
        } else if (depth == STATE_FOUR) {
            int v1 = targets[indices[0]];
            int v2 = targets[indices[1]];
            int v3 = targets[indices[2]];
            int v4 = targets[indices[3]];
            int v5 = targets[indices[4]];
            int v6 = targets[indices[5]];
            int v7 = targets[indices[6]];
            int v8 = targets[indices[7]];
            int v9 = targets[indices[8]];
            int v10 = targets[indices[9]];
            int v11 = targets[indices[10]];
            int v12 = targets[indices[11]];
            int v13 = targets[indices[12]];
            int v14 = targets[indices[13]];
            int v15 = targets[indices[14]];
            int v16 = targets[indices[15]];
            float f1 = values[0];
            float f2 = values[1];
            float f3 = values[2];
            float f4 = values[3];
            int i1 = (int) (v1 + (v2 - v1) * f1);
            int i2 = (int) (v9 + (v10 - v9) * f1);
            int i3 = (int) (v5 + (v6 - v5) * f1);
            int i4 = (int) (v13 + (v14 - v13) * f1);
            int i5 = (int) (v3 + (v4 - v3) * f1);
            int i6 = (int) (v11 + (v12 - v11) * f1);
            int i7 = (int) (v7 + (v8 - v7) * f1);
            int i8 = (int) (v15 + (v16 - v15) * f1);
            int i9 = (int) (i1 + (i5 - i1) * f2);
            int i10 = (int) (i2 + (i6 - i2) * f2);
            int i11 = (int) (i3 + (i7 - i3) * f2);
            int i12 = (int) (i4 + (i8 - i4) * f2);
            int i13 = (int) (i9 + (i11 - i9) * f3);
            int i14 = (int) (i10 + (i12 - i10) * f3);
            result = (int) (i13 + (i14 - i13) * f4);
        } else {
            // Generic case. Each corner's weight is the product over all axes of the fraction or
            // one minus it, picked by that corner's bits. The weighted sum is rounded once by
            // adding 0.5 before the cast, instead of being truncated at each step.
            int count = 1 << depth;
            float[] multipliers = new float[count];

            for (int i = 0; i < count; i++) {
                int k = i;
                float multiplier = 1.0f;

                // Example: with fractions 0.25 and 0.5 on axes 0 and 1, corner 3 gets 0.25 * 0.5
                // before the remaining axes multiply in.
                for (int j = 0; j < depth; j++) {
                    multiplier *= (k % 2 == 0) ? (1.0f - values[j]) : values[j];
                    k /= 2;
                }

                multipliers[i] = multiplier;
            }

            float[] interpolated = new float[count];

            for (int i = 0; i < count; i++) {
                interpolated[i] = targets[indices[i]];
            }

            float sum = 0.0f;

            for (int i = 0; i < count; i++) {
                sum += multipliers[i] * interpolated[i];
            }

            result = (int) (0.5f + sum);
        }

        // loopCount carries the blended target, and getLoopCount returns it.
        state.loopCount = result;

        // time is left unchanged when updated[0] came back true, unless ModelDebug.trace forces it
        // to be recomputed.
        if (ModelDebug.trace || !state.updated[0]) {
            state.time = ParamInterpolator.interpolateFloat(context, this.deformer, state.updated, this.weights);
        }
    }

    public void afterEvaluate(ModelContext context, MotionState state) {
    }

    public final boolean hasDataA() {
        // The shared DstBaseId.getInstance() object counts as no id, the same as null.
        return this.dataA != null && this.dataA != DstBaseId.getInstance();
    }

    public final ParamId getDataB() {
        return dataB;
    }

    public static int getLoopCount(MotionState state) {
        return state.loopCount;
    }

    private void setDataA(DstBaseId id) {
        dataA = id;
    }

    private void setDataB(ParamId data) {
        dataB = data;
    }

    /**
     * Widens the shared range from any array, in the same way as the loop in load.
     */
    private static void updateParamRange(int[] targetArray) {
        for (int i = targetArray.length - 1; i >= 0; i--) {
            int target = targetArray[i];
            if (target < minParamIndex) {
                minParamIndex = target;
            } else if (target > maxParamIndex) {
                maxParamIndex = target;
            }
        }
    }

    /**
     * Reads the time value that evaluate stores.
     */
    private static float getWeight(MotionState state) {
        return state.time;
    }

    private void setDataC(ParamId data) {
        dataC = data;
    }

    public static int getMinParamIndex() {
        return minParamIndex;
    }

    public static int getMaxParamIndex() {
        return maxParamIndex;
    }

    private DstBaseId getDataA() {
        return dataA;
    }

    private ParamId getDataC() {
        return dataC;
    }
}
