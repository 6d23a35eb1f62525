package jp.telvifen.utils.android;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Live2D framework's offscreen image, used to fade the model in: the stand-in
 * keeps no offscreen target, so the model is drawn straight to the screen.
 */
public final class OffscreenImage {

    public static void setOffscreen(GL10 gl) {
    }

    public static void setOnscreen(GL10 gl) {
    }

    public static void drawDisplay(GL10 gl, float opacity) {
    }
}
