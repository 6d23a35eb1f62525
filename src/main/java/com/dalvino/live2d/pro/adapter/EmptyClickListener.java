/*
 * Click listener that holds an adapter and a position but does nothing on click; CardAdapter
 * attaches it to every entry row.
 */
package com.dalvino.live2d.pro.adapter;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    final CardAdapter adapter;
    final int position;

    EmptyClickListener(final CardAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
    }
}
