/*
 * Shows two linked lists: characters grouped under header rows, and the costumes of the selected
 * character. populateLists builds ListItems from DataManager and installs adapters with the
 * selected ids. It also sets click listeners, each given the other list and the manager, and posts
 * scroll runnables. The fragment registers with OptionActivity as a Refreshable, and refresh
 * rebuilds both lists and applies the model.
 */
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

public class Live2DSelectionFragment extends Fragment implements Refreshable {
    private OptionActivity optionActivity;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_live2d, viewGroup, false);
        view.findViewById(R.id.button_live2d_manage).setOnClickListener(new Live2DManageClickListener(this));
        // Lists are filled at inflate time and again on each refresh.
        populateLists(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.optionActivity = (OptionActivity) activity;
        this.optionActivity.addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.optionActivity.removeListener(this);
    }

    private void populateLists(View view) {
        // Counter for the costume loop below. It is declared up front and only advanced inside
        // that loop.
        int nextCostume = 0;
        if (view != null) {
            ListView characterListView = (ListView) view.findViewById(R.id.listview_character);
            ListView costumeListView = (ListView) view.findViewById(R.id.listview_costume);
            // Both adapters are cleared first, so when there are no characters both lists stay
            // empty and the method returns without listeners.
            characterListView.setAdapter(null);
            costumeListView.setAdapter(null);
            DataManager manager = DataManager.getInstance();
            LinkedSparseArray<CharacterEntry> characters = DataManager.getInstance().getCharacters();
            if (characters != null && characters.size() != 0) {
                ArrayList<ListItem> characterItems = new ArrayList<>();
                // The sentinel -1 makes the first shown character start a header, unless that
                // character's packageIndex is itself -1. With packageIndex 0, 0, 1 the rows are
                // header, item, item, header, item.
                int lastPackageIndex = -1;
                for (int charIndex = 0; charIndex < characters.size(); charIndex++) {
                    CharacterEntry character = characters.getValueAt(charIndex);
                    // A character is shown only if it has no appVersion or
                    // AppUtils.isVersionNotNewer accepts it. Skipped characters add no header
                    // either.
                    if (character.appVersion.isEmpty() || AppUtils.isVersionNotNewer(character.appVersion)) {
                        // a group header row is inserted whenever the group changes
                        if (lastPackageIndex != character.packageIndex) {
                            // Header rows carry id -1 instead of a character key, and take the
                            // group name as their title. Item rows take the character's own field.
                            ListItem header = new ListItem();
                            header.id = -1;
                            header.title = character.name;
                            characterItems.add(header);
                            lastPackageIndex = character.packageIndex;
                        }
                        ListItem characterItem = new ListItem();
                        // Items use the sparse-array key, not the list position, as id. The
                        // selected character index from DataManager is then passed to
                        // setSelectedId as one of these ids.
                        characterItem.id = characters.getKeyAt(charIndex);
                        characterItem.title = character.character;
                        characterItems.add(characterItem);
                    }
                }
                ItemListAdapter characterAdapter = new ItemListAdapter(characterItems, getActivity());
                characterListView.setAdapter(characterAdapter);
                characterAdapter.setSelectedId(manager.getSelectedCharacterIndex());
                characterListView.setOnItemClickListener(new Live2DCharacterClickListener(this, costumeListView, manager));
                characterListView.post(new Live2DCharacterScrollRunnable(this, characterListView));
                // The costumes belong to the selected character. A null result becomes an empty
                // array, so the costume list still gets an empty adapter and listeners.
                LinkedSparseArray<CostumeEntry> costumes = manager.getCostumes(manager.getSelectedCharacterIndex());
                if (costumes == null) {
                    costumes = new LinkedSparseArray<>();
                }
                ArrayList<ListItem> costumeItems = new ArrayList<>();
                // The loop walks the costumes by position. The else branch runs once the end is
                // reached: it installs the costume adapter and leaves the method.
                while (true) {
                    int costumeIndex = nextCostume;
                    if (costumeIndex < costumes.size()) {
                        ListItem costumeItem = new ListItem();
                        costumeItem.id = costumes.getKeyAt(costumeIndex);
                        costumeItem.title = costumes.getValueAt(costumeIndex).name;
                        // For a restricted character every costume shows the icon unless its key
                        // is in costumeNames. A null config or map leaves all icons shown.
                        if (manager.getSelectedCharacter().isVersion2()) {
                            costumeItem.hasIcon = true;
                            UserConfig userConfig = DataManager.getInstance().getUserConfig();
                            if (!(userConfig == null || userConfig.costumeNames == null || !userConfig.costumeNames.containsKey(costumes.getValueAt(costumeIndex).key))) {
                                costumeItem.hasIcon = false;
                            }
                        }
                        costumeItems.add(costumeItem);
                        // Advancing nextCostume is what moves the loop on. Each costume appears
                        // once, in array order.
                        nextCostume = costumeIndex + 1;
                    } else {
                        ItemListAdapter costumeAdapter = new ItemListAdapter(costumeItems, getActivity());
                        costumeListView.setAdapter(costumeAdapter);
                        // The selected costume id is read from DataManager in the same way the
                        // character id is.
                        costumeAdapter.setSelectedId(DataManager.getInstance().getSelectedCostumeIndex());
                        costumeListView.setOnItemClickListener(new Live2DCostumeClickListener(this, characterListView, manager));
                        costumeListView.post(new Live2DCostumeScrollRunnable(this, costumeListView));
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void refresh() {
        // Lists are rebuilt before the model is applied again.
        populateLists(getView());
        DataManager.getInstance().applyModel(true);
    }
}
