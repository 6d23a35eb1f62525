package jp.telvifen.utils.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.util.FileLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.util.StreamUtil;

/**
 * Stand-in for the Live2D framework's loaders: a GL texture from an image stream, a sound from an
 * entry of the package zip.
 */
public final class LoadUtil {

    /** The texture's GL id; rows go bottom up (v = 0 is the image's bottom). */
    public static int loadTexture(GL10 gl, InputStream in, boolean mipmap) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) throw new IllegalArgumentException("not an image");
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4);
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                rgba.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
        }
        rgba.position(0);
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
        bitmap.recycle();
        return ids[0];
    }

    /**
     * A player for the zip entry, not yet prepared; null when it is missing. The entry is opened
     * through the app's FileLoader (which decrypts a locked package's sounds) and copied to a
     * temporary file.
     */
    public static MediaPlayer loadZipSound(ZipResourceFile zipFile, String path) {
        InputStream in = FileLoader.openExpansionEntry(zipFile, path, true);
        if (in == null) return null;
        try {
            File file = File.createTempFile("sound", path.substring(path.lastIndexOf('/') + 1));
            file.deleteOnExit();
            OutputStream out = new FileOutputStream(file);
            out.write(StreamUtil.readStream(in));
            out.close();
            in.close();
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(file.getPath());
            return player;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
