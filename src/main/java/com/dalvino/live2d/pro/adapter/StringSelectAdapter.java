/*
 * Lists plain strings with one highlighted position, reusing each row view and keeping its
 * TextView directly as the view tag. Selection is a position, so setItems keeps the same index
 * highlighted even if the strings change. Both setters call notifyDataSetInvalidated to redraw.
 */
package com.dalvino.live2d.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvino.live2d.pro.R;

public final class StringSelectAdapter extends BaseAdapter {
    String[] items;
    LayoutInflater inflater;
    /**
     * Starts at 0, Java's default, so the first row is highlighted until another position is set.
     */
    int selectedPosition;

    private StringSelectAdapter(String[] data, Context context) {
        this.items = data;
        this.inflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setSelectedPosition(int index) {
        this.selectedPosition = index;
        notifyDataSetInvalidated();
    }

    private int getSelectedPosition() {
        return selectedPosition;
    }

    private void setItems(String[] data) {
        this.items = data;
        notifyDataSetInvalidated();
    }

    @Override
    public final int getCount() {
        return this.items.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.string_select_item, null);
            titleView = (TextView)convertView.findViewById(R.id.item_text);
            // The text colour is set once at inflation, since recycled views keep it.
            titleView.setTextColor(Color.WHITE);
            convertView.setTag(titleView);
        } else {
            titleView = (TextView)convertView.getTag();
        }

        titleView.setText(items[position]);
        if (selectedPosition == position) {
            // Opaque highlight on the whole row; other rows get a fully transparent background,
            // which clears any highlight a recycled view carried.
            convertView.setBackgroundColor(0xff0099cc);
        } else {
            convertView.setBackgroundColor(0x00000000);
        }

        return convertView;
    }
}
