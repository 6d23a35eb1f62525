/*
 * Holds a FileListAdapter row's name label and check box, and is kept in the row's tag.
 */
package com.dalvino.live2d.pro.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public final class FileRowHolder {
    public TextView nameView;
    public CheckBox checkBox;
}
