/*
 * Caches the views of one pkglist_item row. Header and package rows share this layout, switching
 * between headerText and container, and the holder is stored as the row's tag.
 */
package com.dalvino.live2d.pro.adapter;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class PkgViewHolder {
    public ProgressBar progressBar;
    public TextView headerText;
    public TextView descText;
    public TextView nameText;
    public Button primaryButton;
    public Button secondaryButton;
    public RelativeLayout container;
}
