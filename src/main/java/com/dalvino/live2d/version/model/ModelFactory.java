/*
 * Picks a ModelLoader subclass from the start of a model type string. For two of the prefixes it
 * also hands the loader the currently selected character's name as its asset name. create is
 * static and does not use the singleton from getInstance. The asset name is set only after
 * construction, so the loadAssets call made by the ModelLoader constructor runs before it.
 */
package com.dalvino.live2d.version.model;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.manager.CharacterEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.version.AsunaGetter;
import com.dalvino.live2d.version.NaviGetter;
import com.dalvino.live2d.version.ShinjigenGetter;
import com.dalvino.live2d.version.VoiceTextGetter;

public final class ModelFactory implements ModelTypes {

    private static ModelFactory instance = null;
    private static Object lock = new Object();

    /**
     * The lock makes concurrent first callers share one instance.
     */
    public static ModelFactory getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ModelFactory();
            }
        }
        return instance;
    }

    /**
     * Returns null for a null type or one with none of the four prefixes; for example "KairiseiMA"
     * followed by anything yields a NaviGetter.
     */
    public static ModelLoader create(String modelType, String assetsPath, ZipResourceFile zipFile) {
        ModelLoader loader = null;
        if (modelType != null) {
            if (modelType.startsWith(battleGirlPrefix)) {
                loader = new VoiceTextGetter(assetsPath, zipFile);
            } else if (modelType.startsWith(asunaPrefix)) {
                loader = new AsunaGetter(assetsPath, zipFile);
            } else if (modelType.startsWith(kamijigenPrefix)) {
                final ShinjigenGetter getter = new ShinjigenGetter(assetsPath, zipFile); 
                loader = getter;
                final CharacterEntry charaEntry = DataManager.getInstance().getSelectedCharacter();
                if (charaEntry != null) {
                    getter.setAssetName(charaEntry.character);
                }
            } else if (modelType.startsWith(kairiseiPrefix)) {
                final NaviGetter getter = new NaviGetter(assetsPath, zipFile); 
                loader = getter;
                final CharacterEntry charaEntry = DataManager.getInstance().getSelectedCharacter();
                if (charaEntry != null) {
                    getter.setAssetName(charaEntry.character);
                }
            }
        }
        return loader;
    }

}
