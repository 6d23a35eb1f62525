/*
 * Scrolls the costume list to DataManager's selected costume, read each time it runs.
 * findPositionById maps the key to a row, which works because the row ids are costume keys.
 */
package com.dalvino.live2d.pro.fragment;

import android.widget.ListView;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.adapter.ItemListAdapter;

final class Live2DCostumeScrollRunnable implements Runnable {

	private final Live2DSelectionFragment fragment;
	private final ListView listView;

	Live2DCostumeScrollRunnable(Live2DSelectionFragment fragment, 
		ListView listView) {
		this.fragment = fragment;
		this.listView = listView;
	}

	@Override
	public final void run() {
		int costume = DataManager.getInstance().getSelectedCostumeIndex();
		ItemListAdapter adapter = (ItemListAdapter) listView.getAdapter();
		listView.setSelection(adapter.findPositionById(costume));
	}

}
