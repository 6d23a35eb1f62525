package jp.telvifen.framework;

/**
 * Stand-in for the Live2D runtime's 4x4 matrix (column major, as GL takes it), kept to scale and
 * translation.
 */
public class Matrix44 {

    protected final float[] tr = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /** The matrix for glMultMatrixf. */
    public float[] getArray() {
        return tr;
    }

    public float transformX(float x) {
        return tr[0] * x + tr[12];
    }

    public float transformY(float y) {
        return tr[5] * y + tr[13];
    }

    /** The inverse transform of x. */
    public float invertTransformX(float x) {
        return (x - tr[12]) / tr[0];
    }

    /** The inverse transform of y. */
    public float invertTransformY(float y) {
        return (y - tr[13]) / tr[5];
    }

    /** Translates after this matrix. */
    public void multTranslate(float shiftX, float shiftY) {
        tr[12] += shiftX;
        tr[13] += shiftY;
    }

    /** Scales after this matrix. */
    public void multScale(float scaleX, float scaleY) {
        tr[0] *= scaleX;
        tr[12] *= scaleX;
        tr[5] *= scaleY;
        tr[13] *= scaleY;
    }
}
