/*
 * List adapter over an array of FileEntry rows with check boxes. toggleSelection flips one entry's
 * checked flag, and getCheckedFiles collects the checked entries in array order. Checked state
 * lives in the FileEntry objects rather than in the views, so getView reapplies it to every
 * recycled row. setFiles swaps the array and redraws.
 */
package com.dalvino.live2d.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvino.live2d.pro.R;

import java.util.ArrayList;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "FileListAdapter";

    private FileEntry[] files;
    private LayoutInflater inflater;

    public FileListAdapter(final Context context, final FileEntry[] files) {
        this.files = files;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setFiles(final FileEntry[] files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * index must be a valid array index; the flip is followed by a redraw, so the box updates
     * right away.
     */
    public final void toggleSelection(final int index) {
        if (files[index].checked)
            files[index].checked = false;
        else
            files[index].checked = true;

        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null array shows as an empty list.
        return files == null ? 0 : files.length;
    }

    @Override
    public final Object getItem(final int position) {
        return files == null ? null : files[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    public final FileEntry[] getCheckedFiles() {
        List<FileEntry> checkedList = new ArrayList<>();
        for (int i = 0; i < this.files.length; i++) {
            if (files[i].checked)
                checkedList.add(files[i]);
        }
        // Returns an empty array when nothing is checked.
        return checkedList.toArray(new FileEntry[0]);
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        FileRowHolder holder = new FileRowHolder();

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_file_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.TextView_File_Name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox);
            convertView.setTag(holder);
        } else {
            holder = (FileRowHolder) convertView.getTag();
        }

        holder.nameView.setText(files[position].displayName);
        // Directories show only their name; the box is hidden with GONE, so it takes no space in
        // the row.
        if (!(files[position].file.isDirectory())) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The box is set on every bind because a recycled row still carries the previous
            // entry's checked state.
            holder.checkBox.setChecked(files[position].checked);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

}
