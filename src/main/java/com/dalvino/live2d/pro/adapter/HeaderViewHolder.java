/*
 * Holder for CardAdapter's header rows (view type 0), caching the LPKName text view that shows the
 * package name.
 */
package com.dalvino.live2d.pro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvino.live2d.pro.R;

final class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;

    public HeaderViewHolder(final View view) {
        super(view);
        this.nameView = (TextView) view.findViewById(R.id.LPKName);
    }
}
