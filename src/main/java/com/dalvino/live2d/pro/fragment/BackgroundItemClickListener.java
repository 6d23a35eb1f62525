/*
 * Handles a tap on a background row. It maps the row position to that entry's key in DataManager's
 * background list, makes the key the current background, marks it in the adapter and closes the
 * hosting activity.
 */
package com.dalvino.live2d.pro.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.dalvino.live2d.manager.BackgroundEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.adapter.BackgroundAdapter;
import com.dalvino.live2d.util.LinkedSparseArray;

final class BackgroundItemClickListener implements AdapterView.OnItemClickListener {

	private final BackgroundSelectionFragment fragment;

	BackgroundItemClickListener(BackgroundSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LinkedSparseArray<BackgroundEntry> bgList = DataManager.getInstance().getBackgrounds();
		// DataManager and the adapter both receive the sparse-array key, not the row index. This
		// relies on the rows following the order of bgList.
		DataManager.getInstance().setBackgroundIndex(bgList.getKeyAt(position));
		((BackgroundAdapter) parent.getAdapter()).setSelectedPosition(bgList.getKeyAt(position));
		fragment.getActivity().finish();
	}

}
