/*
 * Applies a costume when its row is tapped. The category comes from the character list's selected
 * id, and the row position indexes that category's costumes. The costume key goes to
 * DataManager.selectCostume and to the adapter highlight, and then the hosting activity closes.
 */
package com.dalvino.live2d.pro.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvino.live2d.manager.CostumeEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.adapter.ItemListAdapter;
import com.dalvino.live2d.util.LinkedSparseArray;

final class Live2DCostumeClickListener implements AdapterView.OnItemClickListener {
	
	private final Live2DSelectionFragment fragment;
	private final ListView characterListView;
	private final DataManager manager;

	Live2DCostumeClickListener(Live2DSelectionFragment fragment, ListView characterListView, DataManager manager) {
		this.fragment = fragment;
		this.characterListView = characterListView;
		this.manager = manager;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This needs a character to be selected. The row position works as an index because
		// Live2DCharacterClickListener builds the rows in costumeList order.
		int category = ((ItemListAdapter) characterListView.getAdapter()).getSelectedId();
		LinkedSparseArray<CostumeEntry> costumeList = manager.getCostumes(category);
		costumeList.getValueAt(position);
		DataManager.getInstance().selectCostume(category, costumeList.getKeyAt(position));
		((ItemListAdapter) parent.getAdapter()).setSelectedId(costumeList.getKeyAt(position));
		// finish runs last, after DataManager and the adapter both hold the new key.
		fragment.getActivity().finish();
	}

}
