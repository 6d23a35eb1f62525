/*
 * Row data for ItemListAdapter; an id of -1 makes the row a header.
 */
package com.dalvino.live2d.pro.adapter;

public final class ListItem {
    public boolean hasIcon;
    public int id;
    public String title;
}
