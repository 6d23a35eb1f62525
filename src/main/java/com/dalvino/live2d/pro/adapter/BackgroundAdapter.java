/*
 * Backs a list of backgrounds taken from DataManager. Each row shows an entry's name and a
 * thumbnail decoded from an entry inside a zip expansion file. A thumbnail is looked up by the key
 * filePath_entryName first in BitmapCache memory, then on disk, with a disk hit promoted to
 * memory; otherwise a BitmapLoadTask decodes it and adds it to the same cache. The key is also
 * stored as the ImageView's tag, so a late result is dropped when the row has been recycled for
 * another entry. Rows whose key equals the stored selection get a highlight colour.
 */
package com.dalvino.live2d.pro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvino.live2d.manager.BackgroundEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.util.BitmapCache;
import com.dalvino.live2d.util.LinkedSparseArray;

public final class BackgroundAdapter extends BaseAdapter {

    /**
     * Package-visible so that BitmapLoadTask can add the bitmaps it decodes.
     */
    BitmapCache bitmapCache;
    private LinkedSparseArray<BackgroundEntry> items;
    private LayoutInflater inflater;
    /**
     * Compared in getView with each entry's key (getKeyAt), not with the row index.
     */
    private int selectedPosition;

    public BackgroundAdapter(final Context context) {
        items = DataManager.getInstance().getBackgrounds();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bitmapCache = new BitmapCache(context);
    }

    public final void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Invalidating redraws every visible row, so the highlight moves right away.
        notifyDataSetInvalidated();
    }

    private int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Linear scan over the keys that returns the matching index, or 0 when no key matches, so an
     * unknown id maps to the first row.
     */
    public final int findPositionById(final int id) {

        for (int i = 0; i < items.size(); i++) {
            if (items.getKeyAt(i) == id) {
                return i;
            }
        }

        return 0;
    }

    private void reloadItems() {
        items = DataManager.getInstance().getBackgrounds();
        notifyDataSetInvalidated();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.getValueAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The row index serves as the id, not the entry's key.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        BackgroundViewHolder holder = new BackgroundViewHolder();
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.view_character_list, null);
            holder.image = (ImageView) convertView.findViewById(R.id.ImageView_Character);
            holder.name = (TextView) convertView.findViewById(R.id.TextView_Character_Name);
            holder.subtitle = (TextView) convertView.findViewById(R.id.TextView_Character_Subtitle);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder kept in its tag, which avoids repeated findViewById
            // calls.
            holder = (BackgroundViewHolder) convertView.getTag();
        }

        final BackgroundEntry item = items.getValueAt(position);
        holder.name.setText(item.name);
        // Clears the recycled row's old thumbnail, so it is not shown while a new one loads.
        holder.image.setImageBitmap(null);

        final String zipPath = item.filePath;
        final String fileName = item.entryName;
        final ImageView imageView = holder.image;

        String tag = zipPath + "_" + fileName;
        final BitmapCache cache = this.bitmapCache;

        Bitmap bitmap = cache.getFromMemory(tag);
        if (bitmap == null) {
            bitmap = cache.getFromDisk(tag);
            if (bitmap != null) {
                cache.addToMemory(tag, bitmap);
            }
        }

        // The tag must be set before the task starts, because BitmapLoadTask compares against it
        // when it delivers the result.
        imageView.setTag(tag);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }else {
            new BitmapLoadTask(this, imageView, tag).execute(zipPath, fileName);
        }

        // The selected row gets an opaque highlight colour; every other row is set fully
        // transparent, so a recycled row loses an old highlight.
        if (selectedPosition == items.getKeyAt(position)) {
            convertView.setBackgroundColor(0xFF0099CC);
        } else {
            convertView.setBackgroundColor(0x00000000);
        }
        return convertView;
    }

    /**
     * Same memory, then disk, then background-decode lookup as getView, for a single zip entry and
     * view.
     */
    private void loadImage(final String zipPath, final String fileName, final ImageView imageView) {

        String tag = zipPath + "_" + fileName;
        final BitmapCache cache = this.bitmapCache;

        Bitmap bitmap = cache.getFromMemory(tag);
        if (bitmap == null) {
            bitmap = cache.getFromDisk(tag);
            if (bitmap != null) {
                cache.addToMemory(tag, bitmap);
            }
        }

        imageView.setTag(tag);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }else {
            new BitmapLoadTask(this, imageView, tag).execute(zipPath, fileName);
        }
    }
}
