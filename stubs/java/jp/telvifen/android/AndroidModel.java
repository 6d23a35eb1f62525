package jp.telvifen.android;

import android.util.SparseIntArray;

import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.utils.android.SimpleImage;

/**
 * Stand-in for the Live2D runtime's Android model (no renderer is rebuilt): it accepts moc bytes
 * that start with the "moc" signature, keeps the textures the app registers and draws a plain
 * placeholder, texture 0 over the canvas.
 */
public final class AndroidModel extends jp.telvifen.RuntimeModel {

    private final SparseIntArray textures = new SparseIntArray();
    private GL10 gl;
    private SimpleImage placeholder;

    public static AndroidModel loadModel(byte[] moc) throws jp.telvifen.exception.LoadException {
        if (moc == null || moc.length < 4 || moc[0] != 'm' || moc[1] != 'o' || moc[2] != 'c') {
            throw new jp.telvifen.exception.LoadException("not a moc file (" + (moc == null ? 0 : moc.length) + " bytes)");
        }
        return new AndroidModel();
    }

    /** Registers the GL texture id for texture number no. */
    public void setTexture(int no, int textureId) {
        textures.put(no, textureId);
    }

    public void setGL(GL10 gl) {
        this.gl = gl;
    }

    @Override
    public void draw() {
        if (gl == null || textures.indexOfKey(0) < 0) return;
        if (placeholder == null) {
            placeholder = new SimpleImage(textures.get(0));
            // canvas coordinates grow downward; the texture's top row is at v = 1
            placeholder.setDrawRect(0, getCanvasWidth(), getCanvasHeight(), 0);
        }
        placeholder.draw(gl);
    }

    @Override
    public void release() {
        super.release();
        if (gl != null) {
            for (int i = 0; i < textures.size(); i++) gl.glDeleteTextures(1, new int[] {textures.valueAt(i)}, 0);
        }
        textures.clear();
    }
}
