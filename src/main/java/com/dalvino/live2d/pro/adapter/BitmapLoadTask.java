/*
 * Decodes one thumbnail off the UI thread. params[0] is the zip path and params[1] the entry name.
 * The entry is read twice, first for its bounds only and then for a subsampled decode, and the
 * bitmap is added to the adapter's cache under path_entry. onPostExecute sets the bitmap on the
 * ImageView only if the view's tag still equals this task's key.
 */
package com.dalvino.live2d.pro.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.util.FileLoader;

import java.io.IOException;
import java.io.InputStream;

final class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

    private ImageView imageView;
    private String tag;

    final BackgroundAdapter adapter;

    public BitmapLoadTask(final BackgroundAdapter adapter, final ImageView imageView,
                          final String tag) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.tag = tag;
    }

    @Override
    protected final Bitmap doInBackground(final String... params) {
        return decodeBitmap(params);
    }

    @Override
    protected final void onPostExecute(final Bitmap result) {
        applyBitmap(result);
    }

    private Bitmap decodeBitmap(final String... params) {

        Bitmap bmp = null;

        InputStream in = null;
        try {
            final ZipResourceFile zipfile = new ZipResourceFile(params[0]);

            in = FileLoader.openExpansionEntry(zipfile, params[1], false);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass consumes the stream, so the entry is opened again for the real
            // decode.
            in.close();

            // scale the thumbnail down to about 128 px wide
            options.inJustDecodeBounds = false;
            // Example: a width of 1024 gives a sample size of 8 and a 128 px bitmap, and 300 gives
            // 2 and 150 px. Widths under 256 give 0 or 1, which BitmapFactory treats as 1, so the
            // image decodes at full size.
            options.inSampleSize = options.outWidth / (128);
            in = FileLoader.openExpansionEntry(zipfile, params[1], false);
            bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();

            // The key format must match the one the adapter builds, or later lookups miss this
            // entry.
            this.adapter.bitmapCache.add(params[0] + "_" + params[1], bmp);
        } catch (IOException e) {
            // On failure bmp stays null, and that null is what gets returned.
            e.printStackTrace();
        }
        return bmp;
    }

    private void applyBitmap(final Bitmap bitmap) {
        String cacheTag = imageView.getTag().toString();
        // A mismatch means the view was rebound to another entry, so the result is discarded.
        if (cacheTag.equals(tag)) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
