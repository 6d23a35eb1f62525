package com.dalvino.live2d.pro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvino.live2d.manager.CharacterEntry;
import com.dalvino.live2d.manager.CostumeEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.UserConfig;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;
import com.dalvino.live2d.pro.activity.Refreshable;
import com.dalvino.live2d.pro.adapter.ItemListAdapter;
import com.dalvino.live2d.pro.adapter.ListItem;
import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.LinkedSparseArray;

import java.util.ArrayList;

/**
 * Shows two lists: characters under group headers, and the costumes of the selected character.
 */
public class Live2DSelectionFragment extends Fragment implements Refreshable {
    private OptionActivity optionActivity;

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_live2d, viewGroup, false);
        inflate.findViewById(R.id.button_live2d_manage).setOnClickListener(new Live2DManageClickListener(this));
        populateLists(inflate);
        return inflate;
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.optionActivity = (OptionActivity) activity;
        this.optionActivity.addListener(this);
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        this.optionActivity.removeListener(this);
    }

    private void populateLists(View view) {
        int i = 0;
        if (view != null) {
            ListView listView = (ListView) view.findViewById(R.id.listview_character);
            ListView listView2 = (ListView) view.findViewById(R.id.listview_costume);
            listView.setAdapter(null);
            listView2.setAdapter(null);
            DataManager instance = DataManager.getInstance();
            LinkedSparseArray<CharacterEntry> characters = DataManager.getInstance().getCharacters();
            // With no characters nothing is bound, and both lists stay empty because their
            // adapters were cleared above.
            if (characters != null && characters.size() != 0) {
                ArrayList<ListItem> arrayList = new ArrayList<>();
                int i2 = -1;
                for (int i3 = 0; i3 < characters.size(); i3++) {
                    CharacterEntry valueAt = characters.getValueAt(i3);
                    // A character is shown only if it has no appVersion or
                    // AppUtils.isVersionNotNewer accepts it. Skipped characters add no header
                    // either.
                    if (valueAt.appVersion.isEmpty() || AppUtils.isVersionNotNewer(valueAt.appVersion)) {
                        // a group header row is inserted whenever the group changes
                        if (i2 != valueAt.packageIndex) {
                            ListItem listItem = new ListItem();
                            // -1 marks a header row. Character rows use their sparse-array key.
                            listItem.id = -1;
                            listItem.title = valueAt.name;
                            arrayList.add(listItem);
                            i2 = valueAt.packageIndex;
                        }
                        ListItem listItem2 = new ListItem();
                        // The key, not the list position, so setSelectedId matches by key.
                        listItem2.id = characters.getKeyAt(i3);
                        listItem2.title = valueAt.character;
                        arrayList.add(listItem2);
                    }
                }
                ItemListAdapter itemListAdapter = new ItemListAdapter(arrayList, getActivity());
                listView.setAdapter(itemListAdapter);
                itemListAdapter.setSelectedId(instance.getSelectedCharacterIndex());
                listView.setOnItemClickListener(new Live2DCategoryClickListener(this, listView2, instance));
                listView.post(new Live2DScrollToSelectedRunnable(this, listView));
                LinkedSparseArray<CostumeEntry> costumes = instance.getCostumes(instance.getSelectedCharacterIndex());
                // A character with no costume data gets an empty list rather than null.
                if (costumes == null) {
                    costumes = new LinkedSparseArray<>();
                }
                ArrayList<ListItem> arrayList2 = new ArrayList<>();
                // Loops over the costumes, then binds the costume adapter once and returns.
                while (true) {
                    int i4 = i;
                    if (i4 < costumes.size()) {
                        ListItem listItem3 = new ListItem();
                        listItem3.id = costumes.getKeyAt(i4);
                        listItem3.title = costumes.getValueAt(i4).name;
                        // For a restricted character every costume shows the icon unless its key
                        // is in costumeNames. A null config or map leaves all icons shown.
                        if (instance.getSelectedCharacter().isVersion2()) {
                            listItem3.hasIcon = true;
                            UserConfig userConfig = DataManager.getInstance().getUserConfig();
                            if (!(userConfig == null || userConfig.costumeNames == null || !userConfig.costumeNames.containsKey(costumes.getValueAt(i4).key))) {
                                listItem3.hasIcon = false;
                            }
                        }
                        arrayList2.add(listItem3);
                        i = i4 + 1;
                    } else {
                        ItemListAdapter itemListAdapter2 = new ItemListAdapter(arrayList2, getActivity());
                        listView2.setAdapter(itemListAdapter2);
                        itemListAdapter2.setSelectedId(DataManager.getInstance().getSelectedCostumeIndex());
                        listView2.setOnItemClickListener(new Live2DItemClickListener(this, listView, instance));
                        // Posted so the scroll runs after the costume list lays out.
                        listView2.post(new Live2DScrollToPositionRunnable(this, listView2));
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void refresh() {
        populateLists(getView());
        DataManager.getInstance().applyModel(true);
    }
}
