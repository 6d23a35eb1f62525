package jp.telvifen.utils.android;

import java.io.InputStream;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Live2D framework's image: a texture drawn as a rectangle.
 */
public final class SimpleImage {

    private final int texture;
    private FloatBuffer vertices;
    private FloatBuffer uvs;

    public SimpleImage(GL10 gl, InputStream in) {
        this(LoadUtil.loadTexture(gl, in, false));
    }

    public SimpleImage(int texture) {
        this.texture = texture;
        setDrawRect(-1, 1, -1, 1);
        setUVRect(0, 1, 0, 1);
    }

    public void setDrawRect(float left, float right, float bottom, float top) {
        vertices = BufferUtil.setupFloatBuffer(vertices, new float[] {left, bottom, right, bottom, right, top, left, top});
    }

    public void setUVRect(float left, float right, float bottom, float top) {
        uvs = BufferUtil.setupFloatBuffer(uvs, new float[] {left, bottom, right, bottom, right, top, left, top});
    }

    public void draw(GL10 gl) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvs);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }

    public void release(GL10 gl) {
        gl.glDeleteTextures(1, new int[] {texture}, 0);
    }
}
