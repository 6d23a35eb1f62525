package jp.telvifen.framework;

/**
 * Stand-in for the Live2D runtime's model matrix: places the model's canvas in the view. Canvas y
 * grows downward, view y upward.
 */
public final class ModelMatrix extends Matrix44 {

    private final float width;
    private final float height;

    public ModelMatrix(float width, float height) {
        this.width = width;
        this.height = height;
    }

    private void scale(float s) {
        tr[0] = s;
        tr[5] = -s;
    }

    /** Sets the model's width in the view. */
    public void setWidth(float w) {
        scale(w / width);
    }

    /** Sets the model's height in the view. */
    public void setHeight(float h) {
        scale(h / height);
    }

    /** The model's width in the view. */
    public float getWidth() {
        return width * tr[0];
    }

    /** Left edge. */
    public void setLeft(float x) {
        tr[12] = x;
    }

    /** Top edge. */
    public void setTop(float y) {
        tr[13] = y;
    }

    /** Right edge. */
    public void setRight(float x) {
        tr[12] = x - width * tr[0];
    }

    /** Bottom edge. */
    public void setBottom(float y) {
        tr[13] = y - height * tr[5];
    }

    /** Centre x. */
    public void setCenterX(float x) {
        tr[12] = x - width * tr[0] / 2;
    }

    /** Centre y. */
    public void setCenterY(float y) {
        tr[13] = y - height * tr[5] / 2;
    }

    /** Centre position. */
    public void setCenterPosition(float x, float y) {
        setCenterX(x);
        setCenterY(y);
    }

    public float getCenterX() {
        return tr[12] + width * tr[0] / 2;
    }

    public float getCenterY() {
        return tr[13] + height * tr[5] / 2;
    }
}
