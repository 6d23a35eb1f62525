/*
 * Callbacks for a card list; CardAdapter calls onItemClick with the clicked row's position.
 */
package com.dalvino.live2d.pro.adapter;

public interface OnItemActionListener {
    void onRefresh();

    void onItemClick(final int position);
}
