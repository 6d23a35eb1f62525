package jp.telvifen.h;

/**
 * Stand-in for the Live2D runtime's 4x4 matrix (column major, as GL takes it), kept to scale and
 * translation.
 */
public class c {

    protected final float[] tr = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /** The matrix for glMultMatrixf. */
    public float[] b() {
        return tr;
    }

    public float a(float x) {
        return tr[0] * x + tr[12];
    }

    public float b(float y) {
        return tr[5] * y + tr[13];
    }

    /** The inverse transform of x. */
    public float c(float x) {
        return (x - tr[12]) / tr[0];
    }

    /** The inverse transform of y. */
    public float d(float y) {
        return (y - tr[13]) / tr[5];
    }

    /** Translates after this matrix. */
    public void a(float shiftX, float shiftY) {
        tr[12] += shiftX;
        tr[13] += shiftY;
    }

    /** Scales after this matrix. */
    public void b(float scaleX, float scaleY) {
        tr[0] *= scaleX;
        tr[12] *= scaleX;
        tr[5] *= scaleY;
        tr[13] *= scaleY;
    }
}
