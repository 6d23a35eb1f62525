/*
 * RecyclerView adapter for a flat list of CardItem rows. Type 0 is a header showing the package
 * name; type 1 is an entry showing the character and costume names, an image loaded by Glide, and
 * an action button. getItemViewType returns the item's type, so the holder built in
 * onCreateViewHolder matches the cast in onBindViewHolder. For each entry, the button shows the
 * point price and passes clicks through ItemClickListener to the listener, unless the stored user
 * config marks the item unlocked on this device. setItems stores the list reference without
 * calling any notify method.
 */
package com.dalvino.live2d.pro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalvino.live2d.manager.SettingsStore;
import com.dalvino.live2d.manager.UserConfig;
import com.dalvino.live2d.pro.Live2DApplication;
import com.dalvino.live2d.pro.R;

import java.util.ArrayList;
import java.util.List;

public final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Package-visible because ItemClickListener reads it at click time; while it is null, button
     * clicks do nothing.
     */
    OnItemActionListener listener;
    private List<CardItem> items = new ArrayList<>();

    public CardAdapter(final Context context) {
        this.context = context;
    }

    public final void setListener(final OnItemActionListener listener) {
        this.listener = listener;
    }

    public final void setItems(final List<CardItem> items) {
        this.items = items;
    }

    public final CardItem getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 0:
                vh = new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_card_header, parent, false));
                break;
            case 1:
                vh = new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_card_item, parent, false));
                break;
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CardItem item = this.items.get(position);

        switch (item.type) {
            case 0:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.nameView.setText(item.data.lpkname);
                break;
            case 1:
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleView.setText(item.data.charname);
                itemViewHolder.subtitleView.setText(item.data.cosname);

                // The image is cropped to fill the thumbnail view and fades in once it loads.
                com.bumptech.glide.Glide.with(this.context).load(item.data.img).centerCrop().crossFade().into(itemViewHolder.thumbnailView);

                // Reads the stored user config again on every entry bind.
                UserConfig userConfig = SettingsStore.loadUserData();
                // Unlocked requires a stored config whose deviceIdentifier equals this device's identifier
                // and whose unlocked map contains the item's cid.
                if(userConfig != null && userConfig.deviceIdentifier.equals(Live2DApplication.getInstance().getDeviceIdentifier())
                        && userConfig.costumeNames.containsKey(item.data.cid) ) {
                    // item already unlocked on this device
                    itemViewHolder.actionButton.setEnabled(false);
                    // The label text means "unlocked"; a disabled button sends no clicks, so the
                    // listener left from an earlier bind never fires.
                    itemViewHolder.actionButton.setText("已解锁");

                } else {
                    itemViewHolder.actionButton.setText(item.data.point + "P");
                    // The listener captures the position at bind time, so it reports whatever
                    // index this row had when it was bound.
                    itemViewHolder.actionButton.setOnClickListener(new ItemClickListener(this, position));
                    // Re-enabled because the holder may be recycled from a row that was disabled
                    // as unlocked.
                    itemViewHolder.actionButton.setEnabled(true);
                }
                // Gives the whole row a click listener that does nothing.
                itemViewHolder.itemView.setOnClickListener(new EmptyClickListener(this, position));
                break;
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return this.items.get(position).type;
    }

}
