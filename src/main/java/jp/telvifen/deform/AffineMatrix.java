/*
 * Holds a 2D affine transform as four linear entries plus a translation and classifies it into one
 * of eight type codes, so that transforming points can skip multiplications and additions that
 * would have no effect. The six-value constructor, setComponents and lerp all end by calling
 * updateType, and transformPoints dispatches solely on the stored type. Components written any
 * other way leave the type stale. decompose turns the matrix into scale, ratio, second ratio,
 * angle and translation, and setComponents and lerp rebuild a matrix from that same six-value
 * form.
 */
package jp.telvifen.deform;

import jp.telvifen.ModelDebug;

/**
 * Represents an affine transformation matrix with optimized transformation
 * based on the matrix type (identity, translation, scale, rotation, etc.).
 */
public final class AffineMatrix {
    /**
     * Values stored by updateType: FLAG_NONE for identity, FLAG_ONE for pure translation and
     * NO_FLAG for every other type.
     */
    private static final int NO_FLAG = -1;
    private static final int FLAG_NONE = 0;
    private static final int FLAG_ONE = 1;

    // Transformation types
    private static final int TYPE_IDENTITY = 0;
    /**
     * Type codes are separate bits, so updateType combines them with OR, and transformPoints has
     * one case for each of the eight resulting codes, 0 to 7.
     */
    private static final int TYPE_TRANSLATE = 1;
    private static final int TYPE_SCALE = 2;
    private static final int TYPE_ROTATE = 4;

    // Matrix components: m00, m10, m01, m11, translateX, translateY
    float m00 = 1.0f;
    float m10 = 0.0f;
    float m01 = 0.0f;
    float m11 = 1.0f;
    float translateX = 0.0f;
    float translateY = 0.0f;

    /**
     * Starts at TYPE_IDENTITY, which matches the default component values, so the no-argument
     * constructor needs no updateType call.
     */
    int transformType = 0;
    int transformFlags = 0;

    /**
     * Decomposes the matrix to extract scale, shear, and rotation values.
     * Results are stored in the provided values array: [scaleX, shearRatio,
     * shearRatio2, rotation, translateX, translateY].
     */
    private void decompose(float[] values) {
        // The slots first receive the raw components in toArray order. When the first column has
        // zero length, these raw values are what the caller gets back.
        values[0] = m00;
        values[1] = m10;
        values[2] = m01;
        values[3] = m11;
        values[4] = translateX;
        values[5] = translateY;

        float a = values[0];            // m00
        float b = values[2];            // m01
        float c = values[1];            // m10
        float d = values[3];            // m11
        // Example: m00 2, m10 0, m01 0, m11 3 gives scaleX 2, determinant 6, ratio 6 / 2 = 3,
        // second value 0 / 6 = 0 and angle atan2(0, 2) = 0. setComponents on [2, 3, 0, 0] then
        // rebuilds m00 2, m10 0, m01 0, m11 3.
        float scaleX = (float) Math.sqrt(a * a + c * c);
        float determinant = a * d - b * c;

        // A zero-length first column would make the ratio below divide by zero, so the decomposed
        // values are not written and only a debug message is printed.
        if (scaleX == 0.0f) {
            if (ModelDebug.debug) {
                System.out.printf("-----------------------------");
                System.out.printf(" factorize() / rt==0");
                System.out.printf("-----------------------------");
            }
        } else {
            values[0] = scaleX;                          // scale X
            values[1] = determinant / scaleX;            // shear ratio 1
            values[2] = (b * a + d * c) / determinant;   // shear ratio 2
            values[3] = (float) Math.atan2(c, a);        // rotation
        }
    }

    /**
     * Interpolates between two affine matrices using linear interpolation on
     * their decomposed components. Updates the provided output matrix.
     */
    private static void lerp(AffineMatrix outAffineMatrix,
                             AffineMatrix inAffineMatrix_1, float time,
                             AffineMatrix inAffineMatrix_2) {
        // Both sources are decomposed, and each of the six values is blended as p + (tmp - p) *
        // time. Time 0 yields outAffineMatrix's values and time 1 yields inAffineMatrix_1's. The
        // result goes into inAffineMatrix_2; the other two matrices are only read.
        float[] p = new float[6];
        float[] tmp = new float[6];

        outAffineMatrix.decompose(p);
        inAffineMatrix_1.decompose(tmp);

        float[] ret = new float[6];
        ret[0] = p[0] + (tmp[0] - p[0]) * time;
        ret[1] = p[1] + (tmp[1] - p[1]) * time;
        ret[2] = p[2] + (tmp[2] - p[2]) * time;
        // The angle is blended as a plain number from atan2, so angles near pi and near -pi blend
        // through 0 rather than across pi.
        ret[3] = p[3] + (tmp[3] - p[3]) * time;
        ret[4] = p[4] + (tmp[4] - p[4]) * time;
        ret[5] = p[5] + (tmp[5] - p[5]) * time;

        float ca = (float) Math.cos(ret[3]);
        float sn = (float) Math.sin(ret[3]);

        // Rebuilds the entries with the same formulas as setComponents, then updateType
        // reclassifies the target.
        inAffineMatrix_2.m00 = ret[0] * ca;
        inAffineMatrix_2.m10 = ret[0] * sn;
        inAffineMatrix_2.m01 = ret[1] * (ca * ret[2] - sn);
        inAffineMatrix_2.m11 = ret[1] * (sn * ret[2] + ca);
        inAffineMatrix_2.translateX = ret[4];
        inAffineMatrix_2.translateY = ret[5];

        inAffineMatrix_2.updateType();
    }

    public AffineMatrix() {
    }

    /**
     * The arguments give the first column (m00, m10), the second column (m01, m11) and then the
     * translation, the same order toArray writes.
     */
    public AffineMatrix(float m00, float m10, float m01, float m11,
                        float translateX, float translateY) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.translateX = translateX;
        this.translateY = translateY;

        updateType();
    }

    /**
     * Determines the transformation type based on matrix components.
     * Classifies as identity, translate, scale, rotate, or combinations.
     */
    private void updateType() {

        // Each branch is chosen by exact float comparisons, so an off-diagonal value as small as
        // 1e-7 already selects a rotating type.
        if (m01 == 0.0f && m10 == 0.0f) {
            // No shear/rotation
            if (m00 == 1.0f && m11 == 1.0f) {
                // Identity scale
                if (translateX == 0.0f && translateY == 0.0f) {
                    transformType = TYPE_IDENTITY;
                    transformFlags = FLAG_NONE;
                } else {
                    transformType = TYPE_TRANSLATE;
                    transformFlags = FLAG_ONE;
                }
            } else {
                // Non-identity scale
                if (translateX == 0.0f && translateY == 0.0f) {
                    transformType = TYPE_SCALE;
                    transformFlags = NO_FLAG;
                } else {
                    // Example: m00 2, m11 3, zero off-diagonals and translateX 5 give TYPE_SCALE |
                    // TYPE_TRANSLATE = 3.
                    transformType = TYPE_SCALE | TYPE_TRANSLATE;
                    transformFlags = NO_FLAG;
                }
            }
        } else {
            // Contains rotation
            if (m00 == 0.0f && m11 == 0.0f) {
                // Pure rotation
                if (translateX == 0.0f && translateY == 0.0f) {
                    // Only when both diagonal entries are zero does the matrix count as pure
                    // rotation. If just one is zero, it falls to the combined case.
                    transformType = TYPE_ROTATE;
                    transformFlags = NO_FLAG;
                } else {
                    transformType = TYPE_ROTATE | TYPE_TRANSLATE;
                    transformFlags = NO_FLAG;
                }
            } else {
                // Combined transformation
                if (translateX == 0.0f && translateY == 0.0f) {
                    transformType = TYPE_SCALE | TYPE_ROTATE;
                    transformFlags = NO_FLAG;
                } else {
                    transformType = (TYPE_SCALE | TYPE_ROTATE | TYPE_TRANSLATE);
                    transformFlags = NO_FLAG;
                }
            }
        }
    }

    /**
     * Transforms points from source to destination array using the current matrix.
     * Applies optimized transformation based on the matrix type.
     */
    private void transformPoints(float[] src, float[] dst, int point_num) {
        // src and dst hold interleaved x, y pairs from index 0, and point_num counts pairs, so 2 *
        // point_num floats are read and written. Each case reads a pair's inputs before
        // overwriting them, so src and dst may be the same array.
        int srcOffset = 0;
        int dstOffset = 0;

        switch (transformType) {
            case TYPE_IDENTITY: {
                // Nothing to copy when transforming in place
                if (src != dst) {
                    System.arraycopy(src, 0, dst, 0, 2 * point_num);
                }
            }
            break;
            case TYPE_TRANSLATE: {
                float tx = this.translateX;
                float ty = this.translateY;
                while (--point_num >= 0) {
                    dst[dstOffset++] = src[srcOffset++] + tx;
                    dst[dstOffset++] = src[srcOffset++] + ty;
                }
                break;
            }
            case TYPE_SCALE: {
                float scaleX = this.m00;
                float scaleY = this.m11;
                while (--point_num >= 0) {
                    dst[dstOffset++] = src[srcOffset++] * scaleX;
                    dst[dstOffset++] = src[srcOffset++] * scaleY;
                }
                break;
            }
            case TYPE_SCALE | TYPE_TRANSLATE: {
                float tx = this.translateX;
                float ty = this.translateY;
                float scaleX = this.m00;
                float scaleY = this.m11;
                while (--point_num >= 0) {
                    // Example: with m00 2, m11 3, translateX 5 and translateY 1, the point (1, 1)
                    // becomes (7, 4).
                    dst[dstOffset++] = src[srcOffset++] * scaleX + tx;
                    dst[dstOffset++] = src[srcOffset++] * scaleY + ty;
                }
                break;
            }
            case TYPE_ROTATE: {
                float shearY = this.m01;
                float shearX = this.m10;
                while (--point_num >= 0) {
                    // With both diagonal entries zero, the new x depends only on the old y and the
                    // new y only on the old x. So x is saved before its slot is written.
                    float tmpX = src[srcOffset++];
                    dst[dstOffset++] = src[srcOffset++] * shearY;
                    dst[dstOffset++] = tmpX * shearX;
                }
                break;
            }
            case TYPE_ROTATE | TYPE_TRANSLATE: {
                float shearY = this.m01;
                float tx = this.translateX;
                float shearX = this.m10;
                float ty = this.translateY;
                while (--point_num >= 0) {
                    // Here tmpY holds the pair's x value. It is saved because the next line may
                    // overwrite that slot when dst is src.
                    float tmpY = src[srcOffset++];
                    dst[dstOffset++] = src[srcOffset++] * shearY + tx;
                    dst[dstOffset++] = tmpY * shearX + ty;
                }
                break;
            }
            case TYPE_SCALE | TYPE_ROTATE: {
                float scaleX = this.m00;
                float shearY = this.m01;
                float shearX = this.m10;
                float scaleY = this.m11;
                while (--point_num >= 0) {
                    float tmpX = src[srcOffset++];
                    float tmpY = src[srcOffset++];
                    // Full product x' = m00*x + m01*y and y' = m10*x + m11*y. Both inputs are read
                    // first, so in-place use works.
                    dst[dstOffset++] = tmpX * scaleX + tmpY * shearY;
                    dst[dstOffset++] = tmpY * scaleY + tmpX * shearX;
                }
                break;
            }
            case TYPE_SCALE | TYPE_ROTATE | TYPE_TRANSLATE: {
                float scaleX = this.m00;
                float shearY = this.m01;
                float tx = this.translateX;
                float shearX = this.m10;
                float scaleY = this.m11;
                float ty = this.translateY;
                while (--point_num >= 0) {
                    float tmpX = src[srcOffset++];
                    float tmpY = src[srcOffset++];
                    dst[dstOffset++] = tmpX * scaleX + tmpY * shearY + tx;
                    dst[dstOffset++] = tmpY * scaleY + tmpX * shearX + ty;
                }
                break;
            }
        }
    }

    /**
     * Sets matrix components from decomposed values: [scaleX, shearRatio,
     * shearRatio2, rotation, translateX, translateY].
     */
    private void setComponents(float[] elements) {
        // Reverses decompose. elements[0] scales a unit column at the given angle, and elements[1]
        // scales a second column built from the angle and elements[2]; the type is then
        // recomputed.
        float cos = (float) Math.cos(elements[3]);
        float sin = (float) Math.sin(elements[3]);

        m00 = elements[0] * cos;
        m10 = elements[0] * sin;
        m01 = elements[1] * (cos * elements[2] - sin);
        m11 = elements[1] * (sin * elements[2] + cos);
        translateX = elements[4];
        translateY = elements[5];
        updateType();
    }

    /**
     * Copies matrix components to the provided array in order:
     * [m00, m10, m01, m11, translateX, translateY].
     */
    private void toArray(float[] elements) {
        // Uses the same order as the first six writes in decompose and the six-value constructor's
        // parameters.
        elements[0] = m00;
        elements[1] = m10;
        elements[2] = m01;
        elements[3] = m11;
        elements[4] = translateX;
        elements[5] = translateY;
    }
}
