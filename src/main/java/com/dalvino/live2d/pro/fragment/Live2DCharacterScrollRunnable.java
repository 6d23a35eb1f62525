/*
 * Scrolls the character list to the character DataManager has selected, read when the runnable
 * runs rather than when it is built. findPositionById turns that id into the row passed to
 * setSelection.
 */
package com.dalvino.live2d.pro.fragment;

import android.widget.ListView;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.adapter.ItemListAdapter;

final class Live2DCharacterScrollRunnable implements Runnable {

	private final Live2DSelectionFragment fragment;
	private final ListView listView;

	Live2DCharacterScrollRunnable(Live2DSelectionFragment fragment, 
		ListView listView) {
		this.fragment = fragment;
		this.listView = listView;
	}

	@Override
	public final void run() {
		int character = DataManager.getInstance().getSelectedCharacterIndex();
		ItemListAdapter adapter = (ItemListAdapter) listView.getAdapter();
		listView.setSelection(adapter.findPositionById(character));
	}

}
