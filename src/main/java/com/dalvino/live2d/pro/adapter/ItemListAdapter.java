/*
 * Feeds a ListView from ListItem rows, where an id of -1 marks a section header and any other id
 * marks a selectable entry. Selection is kept as an item id rather than a position, so it survives
 * a call to setItems when the same id is still present. Headers are disabled and draw only their
 * title. Entries draw a subtitle, an optional icon, and a highlight when their id matches the
 * selection.
 */
package com.dalvino.live2d.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvino.live2d.pro.R;

import java.util.ArrayList;

public final class ItemListAdapter extends BaseAdapter {
    private ArrayList<ListItem> items;
    private LayoutInflater inflater;
    /**
     * Starts at 0, Java's default, so an entry with id 0 shows as selected until another id is
     * set.
     */
    private int selectedId;

    public ItemListAdapter(ArrayList<ListItem> items, Context context) {
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setSelectedId(int id) {
        this.selectedId = id;
        notifyDataSetInvalidated();
    }

    public final int selectItem(int index) {
        // Selecting a header row stores -1, which no entry row can match because -1 means header.
        this.selectedId = this.items.get(index).id;
        notifyDataSetInvalidated();
        return this.selectedId;
    }

    public final int getSelectedId() {
        return this.selectedId;
    }

    /**
     * Linear scan for the first row with this id; when none matches it returns 0, the first
     * position.
     */
    public final int findPositionById(int id) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).id == id) {
                return i;
            }
        }

        return 0;
    }

    public final boolean isSelected(int position) {
        return this.items.get(position).id == this.selectedId;
    }

    public final boolean isHeader(int position) {
        return this.items.get(position).id == -1;
    }

    public final void setItems(ArrayList<ListItem> items) {
        this.items = items;
        notifyDataSetInvalidated();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public final Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemRowHolder holder = new ItemRowHolder(this);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itemlist_item, null);
            holder.titleView = (TextView)convertView.findViewById(R.id.item_title);
            holder.subtitleView = (TextView)convertView.findViewById(R.id.item_subtitle);
            holder.iconView = (ImageView)convertView.findViewById(R.id.item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ItemRowHolder)convertView.getTag();
        }

        // Header rows show the title view and hide the subtitle and icon; entries do the reverse
        // and put their title text into the subtitle view.
        if (this.items.get(position).id == -1) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.titleView.setText(this.items.get(position).title);
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(this.items.get(position).title);
            holder.iconView.setVisibility(this.items.get(position).hasIcon
                ? View.VISIBLE: View.GONE);
            if (this.selectedId == this.items.get(position).id) {
                // Opaque highlight for the selected entry; other entries get a fully transparent
                // background, which also clears a highlight left on a recycled view.
                holder.subtitleView.setBackgroundColor(0xff0099cc);
            } else{
                holder.subtitleView.setBackgroundColor(0x00000000);
            }
        }

        return convertView;
    }
}
