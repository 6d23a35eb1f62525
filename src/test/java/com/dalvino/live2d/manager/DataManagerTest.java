/*
 * Checks what DataManager.createInstance reads from archives that TestPackages writes into the
 * scanned folder: characters and encryption from each .lpk's config, the version tag, the files of
 * the selected costume, backgrounds from a .bpk, and the dropping of costumes whose path is
 * missing from the zip.
 */
package com.dalvino.live2d.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvino.live2d.TestPackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void installedPackagesAreRead() {
        // The version tag passed here is what getSelectedVersion must return further down.
        TestPackages.installLpk("BattleGirl 1.0", new LinkedHashMap<String, byte[]>());
        TestPackages.installEncryptedLpk();
        TestPackages.installBpk();
        DataManager manager = DataManager.createInstance();

        assertEquals(DataManager.NO_ERROR, manager.getLoadError());
        // Alice and Bob; the .bpk adds backgrounds but no character.
        assertEquals(2, manager.getCharacters().size());
        CharacterEntry alice = manager.getCharacters().get(TestPackages.characterKey(manager, "Alice"));
        assertEquals("test package", alice.name);
        assertFalse(alice.encrypted);
        assertEquals(TestPackages.COSTUME, alice.costumes.getValueAt(0).name);
        // Bob's package is built with encrypt true in its config.
        assertTrue(manager.getCharacters().get(TestPackages.characterKey(manager, "Bob")).encrypted);

        TestPackages.select(manager, "Alice");
        assertEquals("BattleGirl 1.0", manager.getSelectedVersion());
        assertEquals(TestPackages.MODEL_JSON, manager.getSelectedCostumeFile());
        assertTrue(manager.getSelectedPackageFile().endsWith("test.lpk"));
        assertTrue(manager.isModelReady());

        HashSet<String> backgrounds = new HashSet<String>();
        // The names are compared as sets, so the order in which backgrounds are listed does not
        // matter.
        for (int i = 0; i < manager.getBackgrounds().size(); i++) backgrounds.add(manager.getBackgrounds().getValueAt(i).name);
        assertEquals(new HashSet<String>(Arrays.asList("red.png", "blue.jpg")), backgrounds);
    }

    @Test
    public void costumeWhosePathIsNotInTheZipIsDropped() {
        // Carol has two costumes: Here points at chara/model.json, which is in the zip, and Gone
        // points at chara/gone.json, which is not.
        TestPackages.installLpk("two.lpk", TestPackages.config("two", "", false, "Carol", "Here", TestPackages.MODEL_JSON,
                "Gone", "chara/gone.json"), false, TestPackages.modelEntries("chara/"));
        // Dave's only costume path, dave/model.json, is missing from the zip, so Dave must vanish
        // altogether and leave one character.
        TestPackages.installLpk("none.lpk", TestPackages.config("none", "", false, "Dave", "Gone", "dave/model.json"), false,
                TestPackages.modelEntries("chara/"));
        DataManager manager = DataManager.createInstance();

        assertEquals(1, manager.getCharacters().size());
        CharacterEntry carol = manager.getCharacters().getValueAt(0);
        assertEquals("Carol", carol.character);
        // Gone was dropped and Here kept.
        assertEquals(1, carol.costumes.size());
        assertEquals("Here", carol.costumes.getValueAt(0).name);
    }

}
