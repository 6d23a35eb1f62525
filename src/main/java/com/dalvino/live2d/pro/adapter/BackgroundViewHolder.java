package com.dalvino.live2d.pro.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views that BackgroundAdapter keeps in each convertView's tag to avoid repeated lookups.
 */
final class BackgroundViewHolder {
    ImageView image;
    TextView name;
    TextView subtitle;
}
