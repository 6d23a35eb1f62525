/*
 * Holder for CardAdapter's entry rows (view type 1). It looks up the title, subtitle, thumbnail
 * and action button once, so each bind only sets their contents.
 */
package com.dalvino.live2d.pro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvino.live2d.pro.R;

final class ItemViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;
    public ImageView thumbnailView;
    public Button actionButton;

    public ItemViewHolder(final View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.Title);
        this.subtitleView = (TextView) view.findViewById(R.id.Subtitle);
        this.thumbnailView = (ImageView) view.findViewById(R.id.Thumbnail);
        // findViewById returns null for an id that the inflated view_card_item layout does not
        // contain.
        this.actionButton = (Button) view.findViewById(R.id.ActionButton);
    }
}
