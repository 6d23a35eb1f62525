/*
 * Receives exchange results and puts them into ExchangeActivity. A server response replaces the
 * activity's data source, stores the user and config, and shows the point total. An item list is
 * sorted, turned into header and entry cards for the adapter, and then the refresh spinner stops.
 * Null results are ignored.
 */
package com.dalvino.live2d.pro.activity;

import com.dalvino.live2d.model.ServerResponse;
import com.dalvino.live2d.entity.JsonItemEntity;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.adapter.CardItem;
import com.dalvino.live2d.pro.task.ResultListener;

import java.util.ArrayList;
import java.util.Collections;

final class ExchangeDataCallback extends ResultListener {

	final ExchangeActivity activity;
	
	ExchangeDataCallback(ExchangeActivity activity) {
		this.activity = activity;
	}

	@Override public final void onResponse(ServerResponse response) {
		if (response != null) {
			activity.dataSource = response;
			DataManager.getInstance().saveUserConfig(response.user, response.config);
			activity.emptyView.setText("Point: " + response.points + " P");
			activity.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onItemsLoaded(JsonItemEntity entity) {
		if (entity != null) {
			Collections.sort(entity.items, new JsonItemComparator());
			String prev = "";
			activity.items = new ArrayList<CardItem>();
			for (int i=0; i<entity.items.size(); i++) {
				// 0: 分组标题, 1: 条目
				if (!entity.items.get(i).lpkname.equals(prev)) {
					activity.items.add(new CardItem(0, entity.items.get(i)));
					prev = entity.items.get(i).lpkname;
				}

				activity.items.add(new CardItem(1, entity.items.get(i)));
			}

			activity.adapter.setItems(activity.items);
			activity.adapter.notifyDataSetChanged();
			// The spinner is stopped only here, once items have loaded, and not when a plain
			// server response arrives.
			activity.refreshLayout.setRefreshing(false);
		}
	}

}
