/*
 * Sends a click on an entry's action button to CardAdapter's listener with the position captured
 * at bind, and ignores the click when no listener is set.
 */
package com.dalvino.live2d.pro.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

    final CardAdapter adapter;
    final int position;

    ItemClickListener(final CardAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onItemClick(this.position);
        }
    }
}
