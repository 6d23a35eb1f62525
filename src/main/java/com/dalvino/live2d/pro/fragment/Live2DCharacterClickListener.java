/*
 * Refills the costume list when a character row is tapped. The character adapter's selection
 * yields a category, DataManager's costumes for that category become list items, and the costume
 * highlight follows DataManager's current selection. A tap on an already selected row does
 * nothing, so the costume list and its highlight stay as they are.
 */
package com.dalvino.live2d.pro.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvino.live2d.manager.CostumeEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.UserConfig;
import com.dalvino.live2d.pro.adapter.ItemListAdapter;
import com.dalvino.live2d.pro.adapter.ListItem;
import com.dalvino.live2d.util.LinkedSparseArray;

import java.util.ArrayList;

final class Live2DCharacterClickListener implements AdapterView.OnItemClickListener {

	private final Live2DSelectionFragment fragment;
	private final ListView costumeListView;
	private final DataManager manager;

	Live2DCharacterClickListener(Live2DSelectionFragment fragment, ListView costumeListView, DataManager manager) {
		this.fragment = fragment;
		this.costumeListView = costumeListView;
		this.manager = manager;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemListAdapter categoryAdapter = (ItemListAdapter) parent.getAdapter();
		if (!categoryAdapter.isSelected(position))
		{
			// The returned value is the category key used for getCostumes, for getCharacters and
			// for the comparison with the selected character index below.
			int category = categoryAdapter.selectItem(position);
			ItemListAdapter itemAdapter = (ItemListAdapter) costumeListView.getAdapter();
			LinkedSparseArray<CostumeEntry> costumeList = manager.getCostumes(category);
			// With no costumes for the category, the costume list keeps its previous items even
			// though the character selection has moved.
			if (costumeList != null)
			{
				ArrayList<ListItem> list = new ArrayList<ListItem>();
				for (int i = 0; i < costumeList.size(); i++) {
					ListItem item = new ListItem();
					// The item id holds the costume key, so setSelectedId and findPositionById
					// match keys, not positions.
					item.id = costumeList.getKeyAt(i);
					item.title = costumeList.getValueAt(i).name;
					// Locked as in Live2DSelectionFragment: costumes of a v2 character not unlocked
					// in the user config show the icon.
					UserConfig userConfig = manager.getUserConfig();
					item.hasIcon = manager.getCharacters().get(category).isVersion2() && (userConfig == null || userConfig.costumeNames == null || !userConfig.costumeNames.containsKey(costumeList.getValueAt(i).key));
					list.add(item);
				}
				itemAdapter.setItems(list);
				// Only the category of the active character shows its costume; any other category
				// gets -1 instead of a costume key.
				if (category != manager.getSelectedCharacterIndex())
					itemAdapter.setSelectedId(-1);
				else
					itemAdapter.setSelectedId(manager.getSelectedCostumeIndex());
			}
		}
	}

}
