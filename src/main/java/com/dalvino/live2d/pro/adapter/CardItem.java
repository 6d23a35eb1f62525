/*
 * Pairs a CardAdapter row type, 0 for a header and 1 for an entry, with its JSON item data.
 */
package com.dalvino.live2d.pro.adapter;

import com.dalvino.live2d.entity.JsonItemEntity;

public final class CardItem {
    public int type;
    public JsonItemEntity.JsonItem data;

    public CardItem(final int type, final JsonItemEntity.JsonItem data) {
        this.type = type;
        this.data = data;
    }

}
