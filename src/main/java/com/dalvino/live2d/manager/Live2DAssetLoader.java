/*
 * Supplies the model framework with bytes, text, textures and models read from entries of an
 * expansion zip through FileLoader.openExpansionEntry. Both fields are read when each call runs,
 * so setExpansionFile must come before any load and setGl before loadTexture. loadModel builds on
 * loadBytes. loadTexture uploads a texture and puts its id into the model at the given index.
 */
package com.dalvino.live2d.manager;

import android.util.Log;

import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.FileLoader;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.util.StreamUtil;
import jp.telvifen.utils.android.LoadUtil;

public final class Live2DAssetLoader implements jp.telvifen.framework.PlatformLoader {
	
    public static final String TAG = "Live2D App";
    
    private GL10 gl;
    private com.android.vending.expansion.zipfile.ZipResourceFile expansionFile;

	@Override
	public final byte[] loadBytes(final String path) {
        // Stays empty, never null, when the entry is missing or reading fails, so loadModel then
        // gets a zero-length array.
        byte[] loadBytes = new byte[0];
        // The entry stream is closed however the read ends.
        try (InputStream fin = FileLoader.openExpansionEntry(expansionFile, path, true)) {
            if (fin != null) {
                loadBytes = StreamUtil.readStream(fin);
            } else {
                AppUtils.logError("loadBytes is null: " + path);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return loadBytes;
	}
        
    @Override
    public final String loadString(final String path) {
        // Null, not empty, when the entry is missing or reading fails; the text is decoded with
        // the platform default charset.
        String ret = null;
        try (InputStream fin = FileLoader.openExpansionEntry(expansionFile, path, true)) {
            if (fin != null) {
                ret = new String(StreamUtil.readStream(fin));
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return ret;
	}

	@Override
	public final void loadTexture(final jp.telvifen.RuntimeModel modelSource, final int n, final String path) {
        // The entry stream is closed however the load ends, a failed cast included.
        try (InputStream fin = FileLoader.openExpansionEntry(expansionFile, path, true)) {
            // A missing entry leaves texture n of the model unset, and nothing is logged.
            if (fin != null) {
                final int id = LoadUtil.loadTexture(gl, fin, true);
                // Throws ClassCastException unless modelSource is a jp.telvifen.android.AndroidModel.
                final jp.telvifen.android.AndroidModel model = (jp.telvifen.android.AndroidModel)modelSource;
                model.setTexture(n, id);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
	}

    @Override
    public final void log(final String log) {
        Log.i(TAG, log);
    }

    public final void setGl(final GL10 gl) {
        this.gl = gl;
    }

    public final void setExpansionFile(final com.android.vending.expansion.zipfile.ZipResourceFile expansionFile) {
        this.expansionFile = expansionFile;
    }

    @Override
    public final jp.telvifen.RuntimeModel loadModel(final String s) throws jp.telvifen.exception.LoadException {
        return jp.telvifen.android.AndroidModel.loadModel(this.loadBytes(s));
    }
}
