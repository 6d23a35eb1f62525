/*
 * Orders exchange items by lpkname, then charname, then cosname, each compared with
 * String.compareTo. ExchangeDataCallback relies on this order to group items under one header per
 * lpkname.
 */
package com.dalvino.live2d.pro.activity;

import com.dalvino.live2d.entity.JsonItemEntity;

import java.util.Comparator;

final class JsonItemComparator implements Comparator{
	@Override
	public final int compare(Object obj0, Object obj1) {
		JsonItemEntity.JsonItem item0, item1;
		item0 = (JsonItemEntity.JsonItem)obj0;
		item1 = (JsonItemEntity.JsonItem)obj1;
		return (item0.lpkname.compareTo(item1.lpkname) == 0) ?
				(item0.charname.compareTo(item1.charname) == 0 ?
						item0.cosname.compareTo(item1.cosname) :
						item0.charname.compareTo(item1.charname)) :
				item0.lpkname.compareTo(item1.lpkname);
	}
}
