/*
 * Tests the character and costume lists on the option screen's first page using two one-character
 * packages, one of them meant for a newer app version.
 */
package com.dalvino.live2d.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;
import com.dalvino.live2d.pro.adapter.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Live2DSelectionFragmentTest {

    /** A package with one character and two costumes; field (e.g. "type") set to value. */
    private static void install(String id, String character, String field, String value) {
        // The field is set by a text replace on the config JSON, which takes effect only if the
        // JSON holds that field with an empty value written exactly as "field":"".
        String config = new String(TestPackages.config(id, "1", false, character,
                "Summer", "a/model.json", "Winter", "b/model.json"), StandardCharsets.UTF_8)
                .replace("\"" + field + "\":\"\"", "\"" + field + "\":\"" + value + "\"");
        // Each costume's model file is a single zero byte; LinkedHashMap keeps their order in the
        // package.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("a/model.json", new byte[1]);
        entries.put("b/model.json", new byte[1]);
        TestPackages.installLpk(id + ".lpk", config.getBytes(StandardCharsets.UTF_8), false, entries);
    }

    @Test
    public void pickingACostumeSelectsItAndReturns() {
        install("shop", "Alice", "type", "v2");
        // This appversion is meant to be above the app's own, so this package must not be listed.
        install("newer", "Carol", "appversion", "9.9.9");
        DataManager data = DataManager.createInstance();
        OptionActivity activity = OptionScreens.open(0);

        // the package header and its character; the package for a newer app version is left out
        ListView characters = (ListView) activity.findViewById(R.id.listview_character);
        assertEquals(2, characters.getAdapter().getCount());
        assertEquals("Alice", ((ListItem) characters.getAdapter().getItem(1)).title);

        // Picking Alice fills the costume list with her two costumes, Summer and Winter.
        OptionScreens.click(characters, 1);
        ListView costumes = (ListView) activity.findViewById(R.id.listview_costume);
        assertEquals(2, costumes.getAdapter().getCount());

        // the package header can't be picked: the costume list stays with Alice
        OptionScreens.click(characters, 0);
        // Position 1 is Winter, whose model file is b/model.json.
        OptionScreens.click(costumes, 1);
        assertEquals("b/model.json", data.getSelectedCostumeFile());
        assertTrue(activity.isFinishing());
    }
}
