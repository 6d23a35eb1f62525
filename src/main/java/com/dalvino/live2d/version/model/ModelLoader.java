/*
 * Base class for model loaders: the constructor stores the path and then calls the subclass's
 * loadAssets. That call runs before the subclass's own field initializers and constructor body,
 * and before setAssetName can be called. Subclasses must implement applyState; the other hooks
 * have defaults.
 */
package com.dalvino.live2d.version.model;

import java.io.InputStream;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.manager.Transform;
import jp.telvifen.utils.android.ModelSetting;
import jp.telvifen.utils.android.ModelSettingJson;

public abstract class ModelLoader {

    public ModelLoader(String path, ZipResourceFile zipFile) {
        super();
        this.path = path;
        loadAssets(path, zipFile);
    }

    public String path;
    
    protected String assetName;
    
    public abstract boolean applyState(PlaybackState playbackState);
    
    protected abstract void loadAssets(String path, ZipResourceFile zipFile);    
    
    /**
     * Default reads the model settings as JSON; subclasses may override it.
     */
    public ModelSetting parseSetting(InputStream inputStream) {
        return new ModelSettingJson(inputStream);
    }
    
    /**
     * Defaults below: no lip sync, the transform as it is, and useBox passed through unchanged.
     */
    public boolean lipSync() {
        return false;
    }
    
    public void adjustTransform(Transform transform) {
    }
    
    public boolean resolveUseBox(boolean useBox) {
        return useBox;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }
    
}
