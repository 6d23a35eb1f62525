/*
 * Blends values stored at the corners of a parameter grid using multilinear interpolation. All
 * three methods first have the ParamMapper count the active pivot axes (dig_num) from the context
 * and inactive flags, then pass the context's pivot index and weight arrays to calcPivotIndices
 * before reading them, so that call order must stay fixed. Afterwards sused[i] names the slot in
 * the caller's value array or point list for corner i, and iused[j] is the fraction along axis j.
 * Corner i takes the upper side of axis j when bit j of i is set; branches unroll up to four axes,
 * and a loop covers more.
 */
package jp.telvifen.util;

import java.util.ArrayList;

import jp.telvifen.ModelContext;
import jp.telvifen.param.ParamMapper;

public final class ParamInterpolator {
    // Multilinear interpolation of a value over the active parameter pivots.
    public static float interpolateFloat(ModelContext mc, ParamMapper pid, boolean[] inactiveFlags, float[] paramValues) throws Exception {
        // The count decides how many corners are read: 2^dig_num, so for dig_num 2 the code reads
        // sused[0..3] and iused[0..1].
        int dig_num = pid.calcPivotValues(mc, inactiveFlags);
        short[] sused = mc.getPivotIndices();
        float[] iused = mc.getPivotWeights();
        pid.calcPivotIndices(sused, iused, dig_num);
        // With no active axis the result is the single corner sused[0], unweighted; a negative
        // count is handled the same way.
        if (dig_num <= 0) {
            return paramValues[sused[0]];
        }
        if (dig_num == 1) {
            // Linear step: with corner values 10 and 20 and iused[0] = 0.25 this gives 10 + 0.25 *
            // 10 = 12.5.
            return paramValues[sused[0]] + (iused[0] * (paramValues[sused[1]] - paramValues[sused[0]]));
        }
        if (dig_num == 2) {
            // Bilinear: each pair of corners is blended along axis 0, then the two results along
            // axis 1. With corners 0, 4, 8, 12 and weights 0.5 and 0.25 the pairs give 2 and 10,
            // and 2 * 0.75 + 10 * 0.25 = 4.
            return (paramValues[sused[0]] + (iused[0] * (paramValues[sused[1]] - paramValues[sused[0]]))) * (1.0f - iused[1]) + (iused[1] * (paramValues[sused[2]] + (iused[0] * (paramValues[sused[3]] - paramValues[sused[2]]))));
        }
        if (dig_num == 3) {
            // Trilinear: two bilinear faces over corners 0-3 and 4-7, blended by iused[2].
            return ((paramValues[sused[0]] + (iused[0] * (paramValues[sused[1]] - paramValues[sused[0]]))) * (1.0f - iused[1]) + (iused[1] * (paramValues[sused[2]] + (iused[0] * (paramValues[sused[3]] - paramValues[sused[2]]))))) * (1.0f - iused[2]) + ((paramValues[sused[4]] + (iused[0] * (paramValues[sused[5]] - paramValues[sused[4]]))) * (1.0f - iused[1]) + (iused[1] * (paramValues[sused[6]] + (iused[0] * (paramValues[sused[7]] - paramValues[sused[6]]))))) * iused[2];
        } else if (dig_num == 4) {
            // Four axes: two trilinear blocks over corners 0-7 and 8-15, blended by iused[3].
            return (((paramValues[sused[0]] + (iused[0] * (paramValues[sused[1]] - paramValues[sused[0]]))) * (1.0f - iused[1]) + (iused[1] * (paramValues[sused[2]] + (iused[0] * (paramValues[sused[3]] - paramValues[sused[2]]))))) * (1.0f - iused[2]) + ((paramValues[sused[4]] + (iused[0] * (paramValues[sused[5]] - paramValues[sused[4]]))) * (1.0f - iused[1]) + (iused[1] * (paramValues[sused[6]] + (iused[0] * (paramValues[sused[7]] - paramValues[sused[6]]))))) * iused[2]) * (1.0f - iused[3]) + (((paramValues[sused[8]] + (iused[0] * (paramValues[sused[9]] - paramValues[sused[8]]))) * (1.0f - iused[1]) + (iused[1] * (paramValues[sused[10]] + (iused[0] * (paramValues[sused[11]] - paramValues[sused[10]]))))) * (1.0f - iused[2]) + ((paramValues[sused[12]] + (iused[0] * (paramValues[sused[13]] - paramValues[sused[12]]))) * (1.0f - iused[1]) + (iused[1] * (paramValues[sused[14]] + (iused[0] * (paramValues[sused[15]] - paramValues[sused[14]]))))) * iused[2]) * iused[3];
        } else {
            // General case: builds all 2^dig_num corner weights, so the work doubles with each
            // extra axis; dig_num 5 gives 32 corners.
            int dvnum = 1 << dig_num;
            float[] weights = new float[dvnum];
            int i = 0;
            while (i < dvnum) {
                float weight = 1.0f;
                int bits = i;
                // The weight is the product over axes of iused[j] or 1 - iused[j]; for dig_num 3,
                // corner 5 (binary 101) gets iused[0] * (1 - iused[1]) * iused[2].
                for (int j = 0; j < dig_num; j++) {
                    // bits % 2 tests bit j of corner i, matching the unrolled corner order.
                    weight *= bits % 2 == 0 ? 1.0f - iused[j] : iused[j];
                    bits /= 2;
                }
                weights[i] = weight;
                i++;
            }
            float[] values = new float[dvnum];
            for (int i3 = 0; i3 < dvnum; i3++) {
                values[i3] = paramValues[sused[i3]];
            }
            // The weights add up to 1 apart from rounding, since they expand the product of (1 -
            // t) + t over all axes, so the sum is a weighted average of the corner values.
            float sum = 0.0f;
            for (int i4 = 0; i4 < dvnum; i4++) {
                sum = weights[i4] * values[i4] + sum;
            }
            return sum;
        }
    }

    // Integer variant; intermediate results are truncated at each interpolation step.
    private static int interpolateInt(ModelContext mc, ParamMapper pid, boolean[] inactiveFlags, int[] paramValues) throws Exception {
        // Same pivot preparation as the float version; integer corner values are blended in float,
        // and each (int) cast truncates toward zero.
        int dig_num = pid.calcPivotValues(mc, inactiveFlags);
        short[] sused = mc.getPivotIndices();
        float[] iused = mc.getPivotWeights();
        pid.calcPivotIndices(sused, iused, dig_num);
        if (dig_num <= 0) {
            return paramValues[sused[0]];
        }
        if (dig_num == 1) {
            // Example: corners 3 and 4 with iused[0] = 0.75 give 3.75, returned as 3; a blend of
            // -3.75 becomes -3.
            return (int) (((float) paramValues[sused[0]]) + (iused[0] * ((float) (paramValues[sused[1]] - paramValues[sused[0]]))));
        }
        if (dig_num == 2) {
            // Each axis-0 pair is truncated before the axis-1 blend, so the loss from truncation
            // can build up at every level.
            int tv00 = (int) (((float) paramValues[sused[0]]) + (iused[0] * ((float) (paramValues[sused[1]] - paramValues[sused[0]]))));
            int tv01 = (int) (((float) paramValues[sused[2]]) + (iused[0] * ((float) (paramValues[sused[3]] - paramValues[sused[2]]))));
            return (int) (((float) tv00) + (iused[1] * ((float) (tv01 - tv00))));
        } else if (dig_num == 3) {
            int tv000 = (int) (((float) paramValues[sused[0]]) + (iused[0] * ((float) (paramValues[sused[1]] - paramValues[sused[0]]))));
            int tv001 = (int) (((float) paramValues[sused[2]]) + (iused[0] * ((float) (paramValues[sused[3]] - paramValues[sused[2]]))));
            int tv010 = (int) (((float) paramValues[sused[4]]) + (iused[0] * ((float) (paramValues[sused[5]] - paramValues[sused[4]]))));
            int tv011 = (int) (((float) paramValues[sused[6]]) + (iused[0] * ((float) (paramValues[sused[7]] - paramValues[sused[6]]))));
            int tv00_00 = (int) (((float) tv000) + (iused[1] * ((float) (tv001 - tv000))));
            // The second face (corners 4-7) is blended along axis 1 and truncated inline before
            // the final axis-2 step.
            return (int) (((float) tv00_00) + (iused[2] * ((float) (((int) (((float) tv010) + (iused[1] * ((float) (tv011 - tv010))))) - tv00_00))));
        } else if (dig_num == 4) {
            int tv0000 = (int) (((float) paramValues[sused[0]]) + (iused[0] * ((float) (paramValues[sused[1]] - paramValues[sused[0]]))));
            int tv0001 = (int) (((float) paramValues[sused[2]]) + (iused[0] * ((float) (paramValues[sused[3]] - paramValues[sused[2]]))));
            int tv0010 = (int) (((float) paramValues[sused[4]]) + (iused[0] * ((float) (paramValues[sused[5]] - paramValues[sused[4]]))));
            int tv0011 = (int) (((float) paramValues[sused[6]]) + (iused[0] * ((float) (paramValues[sused[7]] - paramValues[sused[6]]))));
            int tv0100 = (int) (((float) paramValues[sused[8]]) + (iused[0] * ((float) (paramValues[sused[9]] - paramValues[sused[8]]))));
            int tv0101 = (int) (((float) paramValues[sused[10]]) + (iused[0] * ((float) (paramValues[sused[11]] - paramValues[sused[10]]))));
            int tv0110 = (int) (((float) paramValues[sused[12]]) + (iused[0] * ((float) (paramValues[sused[13]] - paramValues[sused[12]]))));
            int tv0111 = (int) (((float) paramValues[sused[14]]) + (iused[0] * ((float) (paramValues[sused[15]] - paramValues[sused[14]]))));
            // Axis-1 blends pair up the eight axis-0 results, then axis 2 and finally axis 3
            // combine them, truncating after each step.
            int tv000_0 = (int) (((float) tv0000) + (iused[1] * ((float) (tv0001 - tv0000))));
            int tv001_0 = (int) (((float) tv0010) + (iused[1] * ((float) (tv0011 - tv0010))));
            int tv00_00 = (int) (((float) tv000_0) + (iused[2] * ((float) (tv001_0 - tv000_0))));
            int tv010_0 = (int) (((float) tv0100) + (iused[1] * ((float) (tv0101 - tv0100))));
            int tv011_0 = (int) (((float) tv0110) + (iused[1] * ((float) (tv0111 - tv0110))));
            return (int) (((float) tv00_00) + (iused[3] * ((float) (((int) (((float) tv010_0) + (iused[2] * ((float) (tv011_0 - tv010_0))))) - tv00_00))));
        } else {
            int dvnum = 1 << dig_num;
            float[] weights = new float[dvnum];
            int i = 0;
            while (i < dvnum) {
                float weight = 1.0f;
                int bits = i;
                for (int j = 0; j < dig_num; j++) {
                    weight *= bits % 2 == 0 ? 1.0f - iused[j] : iused[j];
                    bits /= 2;
                }
                weights[i] = weight;
                i++;
            }
            float[] values = new float[dvnum];
            for (int i3 = 0; i3 < dvnum; i3++) {
                values[i3] = (float) paramValues[sused[i3]];
            }
            float sum = 0.0f;
            for (int i4 = 0; i4 < dvnum; i4++) {
                sum += weights[i4] * values[i4];
            }
            // This branch adds 0.5 before the cast instead of truncating intermediates, so a sum
            // of 2.6 returns 3 where the unrolled branches would give 2; negative sums still move
            // toward zero, as -2.6 + 0.5 = -2.1 becomes -2.
            return (int) (0.5f + sum);
        }
    }

    // Blends interleaved (x, y) point arrays with the multilinear pivot weights.
    public static void blendPoints(ModelContext mc, ParamMapper pid, boolean[] inactiveFlags, int pcount, ArrayList points, float[] outs) throws Exception {
        // Every entry of points is cast to float[] and read as interleaved x, y pairs holding at
        // least pcount * 2 values; outs must hold at least that many and receives the blended
        // pairs.
        int dig_num = pid.calcPivotValues(mc, inactiveFlags);
        short[] sused = mc.getPivotIndices();
        float[] iused = mc.getPivotWeights();
        pid.calcPivotIndices(sused, iused, dig_num);
        // pcount pairs occupy pcount * 2 floats; pcount 3 gives 6, and the pair loops visit j = 0,
        // 2 and 4.
        int arrlen = pcount * 2;
        int j = 0;
        if (dig_num <= 0) {
            // No active axis: copies the single corner's points unchanged.
            System.arraycopy((float[]) points.get(sused[0]), 0, outs, 0, arrlen);
            return;
        }
        if (dig_num == 1) {
            float[] pts = (float[]) points.get(sused[0]);
            float[] pts2 = (float[]) points.get(sused[1]);
            // Each coordinate is s * first + t * second; with t = 0.25, x values 0 and 8 give 2.
            float t = iused[0];
            float s = 1.0f - t;
            while (j < arrlen) {
                outs[j] = (pts[j] * s) + (pts2[j] * t);
                int j2 = j + 1;
                outs[j2] = (pts[j2] * s) + (pts2[j2] * t);
                j += 2;
            }
        } else {
            if (dig_num == 2) {
                float[] pts0 = (float[]) points.get(sused[0]);
                float[] pts1 = (float[]) points.get(sused[1]);
                float[] pts2 = (float[]) points.get(sused[2]);
                float[] pts3 = (float[]) points.get(sused[3]);
                float t0 = iused[0];
                float t1 = iused[1];
                float s0 = 1.0f - t0;
                float s1 = 1.0f - t1;
                // Corner weights follow the bit order: index 1 takes t0 (upper on axis 0), index 2
                // takes t1, index 3 both.
                float dc00 = s1 * s0;
                float dc10 = s1 * t0;
                float dc01 = s0 * t1;
                float dc11 = t1 * t0;
                while (j < arrlen) {
                    outs[j] = (pts0[j] * dc00) + (pts1[j] * dc10) + (pts2[j] * dc01) + (pts3[j] * dc11);
                    int j2 = j + 1;
                    outs[j2] = (pts0[j2] * dc00) + (pts1[j2] * dc10) + (pts2[j2] * dc01) + (pts3[j2] * dc11);
                    j += 2;
                }
                return;
            }
            if (dig_num == 3) {
                float[] pts0 = (float[]) points.get(sused[0]);
                float[] pts1 = (float[]) points.get(sused[1]);
                float[] pts2 = (float[]) points.get(sused[2]);
                float[] pts3 = (float[]) points.get(sused[3]);
                float[] pts4 = (float[]) points.get(sused[4]);
                float[] pts5 = (float[]) points.get(sused[5]);
                float[] pts6 = (float[]) points.get(sused[6]);
                float[] pts7 = (float[]) points.get(sused[7]);
                float t0 = iused[0];
                float t1 = iused[1];
                float t2 = iused[2];
                float s0 = 1.0f - t0;
                float s1 = 1.0f - t1;
                float s2 = 1.0f - t2;
                // w0 to w7 are the weight products for corners 0-7 under the same bit rule; w5 and
                // w6 list the same factors in a different order.
                float w0 = s2 * s1 * s0;
                float w1 = s2 * s1 * t0;
                float w2 = s2 * t1 * s0;
                float w3 = s2 * t1 * t0;
                float w4 = t2 * s1 * s0;
                float w5 = s1 * t2 * t0;
                float w6 = s0 * (t2 * t1);
                float w7 = t1 * t2 * t0;
                while (j < arrlen) {
                    outs[j] = (pts0[j] * w0) + (pts1[j] * w1) + (pts2[j] * w2) + (pts3[j] * w3) + (pts4[j] * w4) + (pts5[j] * w5) + (pts6[j] * w6) + (pts7[j] * w7);
                    int j2 = j + 1;
                    outs[j2] = (pts0[j2] * w0) + (pts1[j2] * w1) + (pts2[j2] * w2) + (pts3[j2] * w3) + (pts4[j2] * w4) + (pts5[j2] * w5) + (pts6[j2] * w6) + (pts7[j2] * w7);
                    j += 2;
                }
                return;
            }
            if (dig_num == 4) {
                float[] pts0 = (float[]) points.get(sused[0]);
                float[] pts1 = (float[]) points.get(sused[1]);
                float[] pts2 = (float[]) points.get(sused[2]);
                float[] pts3 = (float[]) points.get(sused[3]);
                float[] pts4 = (float[]) points.get(sused[4]);
                float[] pts5 = (float[]) points.get(sused[5]);
                float[] pts6 = (float[]) points.get(sused[6]);
                float[] pts7 = (float[]) points.get(sused[7]);
                float[] pts8 = (float[]) points.get(sused[8]);
                float[] pts9 = (float[]) points.get(sused[9]);
                float[] pts10 = (float[]) points.get(sused[10]);
                float[] pts11 = (float[]) points.get(sused[11]);
                float[] pts12 = (float[]) points.get(sused[12]);
                float[] pts13 = (float[]) points.get(sused[13]);
                float[] pts14 = (float[]) points.get(sused[14]);
                float[] pts15 = (float[]) points.get(sused[15]);
                float t0 = iused[0];
                float t1 = iused[1];
                float t2 = iused[2];
                float t3 = iused[3];
                float s0 = 1.0f - t0;
                float s1 = 1.0f - t1;
                float s2 = 1.0f - t2;
                float s3 = 1.0f - t3;
                // Bit 3 of the corner index picks t3 for corners 8-15 and s3 for corners 0-7.
                float w0 = s3 * s2 * s1 * s0;
                float w1 = s3 * s2 * s1 * t0;
                float w2 = s3 * s2 * t1 * s0;
                float w3 = s3 * s2 * t1 * t0;
                float w4 = s3 * t2 * s1 * s0;
                float w5 = s3 * t2 * s1 * t0;
                float w6 = s3 * t2 * t1 * s0;
                float w7 = s3 * t2 * t1 * t0;
                float w8 = t3 * s2 * s1 * s0;
                float w9 = t3 * s2 * s1 * t0;
                float w10 = t3 * s2 * t1 * s0;
                float w11 = t3 * s2 * t1 * t0;
                float w12 = t3 * t2 * s1 * s0;
                float w13 = t3 * t2 * s1 * t0;
                float w14 = t3 * t2 * t1 * s0;
                float w15 = t3 * t2 * t1 * t0;
                while (j < arrlen) {
                    outs[j] = (pts0[j] * w0) + (pts1[j] * w1) + (pts2[j] * w2) + (pts3[j] * w3) + (pts4[j] * w4) + (pts5[j] * w5) + (pts6[j] * w6) + (pts7[j] * w7) + (pts8[j] * w8) + (pts9[j] * w9) + (pts10[j] * w10) + (pts11[j] * w11) + (pts12[j] * w12) + (pts13[j] * w13) + (pts14[j] * w14) + (pts15[j] * w15);
                    int j2 = j + 1;
                    outs[j2] = (pts0[j2] * w0) + (pts1[j2] * w1) + (pts2[j2] * w2) + (pts3[j2] * w3) + (pts4[j2] * w4) + (pts5[j2] * w5) + (pts6[j2] * w6) + (pts7[j2] * w7) + (pts8[j2] * w8) + (pts9[j2] * w9) + (pts10[j2] * w10) + (pts11[j2] * w11) + (pts12[j2] * w12) + (pts13[j2] * w13) + (pts14[j2] * w14) + (pts15[j2] * w15);
                    j += 2;
                }
            } else {
                // Reuses the bit-product weights of interpolateFloat, then sums every corner for
                // each coordinate.
                int dvnum = 1 << dig_num;
                float[] weights = new float[dvnum];
                int i = 0;
                while (i < dvnum) {
                    float weight = 1.0f;
                    int bits = i;
                    for (int x = 0; x < dig_num; x++) {
                        weight *= bits % 2 == 0 ? 1.0f - iused[x] : iused[x];
                        bits /= 2;
                    }
                    weights[i] = weight;
                    i++;
                }
                // values holds references to the corner arrays from the list, not copies.
                float[][] values = new float[dvnum][];
                for (int i3 = 0; i3 < dvnum; i3++) {
                    values[i3] = (float[]) points.get(sused[i3]);
                }
                int i4 = 0;
                int m = 0;
                // i4 reads and m writes the same pair position, both stepping by 2.
                while (i4 < arrlen) {
                    float x = 0.0f;
                    float y = 0.0f;
                    int k = 0;
                    int i5 = i4 + 1;
                    while (k < dvnum) {
                        x += weights[k] * values[k][i4];
                        y += weights[k] * values[k][i5];
                        k++;
                    }
                    outs[m] = x;
                    outs[m + 1] = y;
                    i4 += 2;
                    m += 2;
                }
            }
        }
    }
}
