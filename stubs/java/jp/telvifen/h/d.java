package jp.telvifen.h;

/**
 * Stand-in for the Live2D runtime's model matrix: places the model's canvas in the view. Canvas y
 * grows downward, view y upward.
 */
public final class d extends c {

    private final float width;
    private final float height;

    public d(float width, float height) {
        this.width = width;
        this.height = height;
    }

    private void scale(float s) {
        tr[0] = s;
        tr[5] = -s;
    }

    /** Sets the model's width in the view. */
    public void n(float w) {
        scale(w / width);
    }

    /** Sets the model's height in the view. */
    public void m(float h) {
        scale(h / height);
    }

    /** The model's width in the view. */
    public float g() {
        return width * tr[0];
    }

    /** Left edge. */
    public void k(float x) {
        tr[12] = x;
    }

    /** Top edge. */
    public void l(float y) {
        tr[13] = y;
    }

    /** Right edge. */
    public void h(float x) {
        tr[12] = x - width * tr[0];
    }

    /** Bottom edge. */
    public void g(float y) {
        tr[13] = y - height * tr[5];
    }

    /** Centre x. */
    public void i(float x) {
        tr[12] = x - width * tr[0] / 2;
    }

    /** Centre y. */
    public void j(float y) {
        tr[13] = y - height * tr[5] / 2;
    }

    /** Centre position. */
    public void e(float x, float y) {
        i(x);
        j(y);
    }

    public float e() {
        return tr[12] + width * tr[0] / 2;
    }

    public float f() {
        return tr[13] + height * tr[5] / 2;
    }
}
