/*
 * Caches the three views of one itemlist_item row; ItemListAdapter.getView stores it as the row
 * view's tag so recycled rows skip findViewById.
 */
package com.dalvino.live2d.pro.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemRowHolder {
    final ItemListAdapter owner;
    ImageView iconView;
    TextView subtitleView;
    TextView titleView;

    public ItemRowHolder(ItemListAdapter itemListAdapter) {
        this.owner = itemListAdapter;
    }
}
