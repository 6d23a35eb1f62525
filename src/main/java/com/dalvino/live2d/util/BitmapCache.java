package com.dalvino.live2d.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnail cache in two levels: an LRU in memory, sized to an eighth of the app's memory class,
 * and PNG files under FileLoader.getCacheFile, named by the hash of the key.
 */
public final class BitmapCache {

    private final LruCache<String, Bitmap> memoryCache;

    public BitmapCache(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        memoryCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Stores the bitmap in memory and on disk; a null bitmap is not cached.
     */
    public final void add(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        addToMemory(key, bitmap);
        try {
            FileOutputStream out = new FileOutputStream(getDiskFile(key));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void addToMemory(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public final Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    /**
     * Returns null when no file was written for the key.
     */
    public final Bitmap getFromDisk(String key) {
        File file = getDiskFile(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private static File getDiskFile(String key) {
        return FileLoader.getCacheFile("thumb_" + Integer.toHexString(key.hashCode()) + ".png");
    }
}
