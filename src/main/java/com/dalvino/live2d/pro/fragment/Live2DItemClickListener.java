package com.dalvino.live2d.pro.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvino.live2d.manager.CostumeEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.adapter.ItemListAdapter;
import com.dalvino.live2d.util.LinkedSparseArray;

final class Live2DItemClickListener implements AdapterView.OnItemClickListener {
	
	private final Live2DSelectionFragment fragment;
	private final ListView listView;
	private final DataManager manager;

	Live2DItemClickListener(Live2DSelectionFragment fragment, ListView listView, DataManager manager) {
		this.fragment = fragment;
		this.listView = listView;
		this.manager = manager;
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The category is the selected id of the other list's adapter, so a category must be
		// chosen before a costume is clicked.
		int category = ((ItemListAdapter) listView.getAdapter()).getSelectedId();
		LinkedSparseArray<CostumeEntry> costumeList = manager.getCostumes(category);
		costumeList.getValueAt(arg2);
		// The clicked position indexes costumeList directly. The stored costume and the highlight
		// use the same key, and then the activity closes.
		DataManager.getInstance().selectCostume(category, costumeList.getKeyAt(arg2));
		((ItemListAdapter) arg0.getAdapter()).setSelectedId(costumeList.getKeyAt(arg2));
		fragment.getActivity().finish();
	}

}
