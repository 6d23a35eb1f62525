/*
 * Singleton that scans the package directory and tracks the current selection. It indexes
 * characters from .lpk archives and backgrounds from .bpk archives in LinkedSparseArrays keyed by
 * string hash codes. It also holds the selected character, costume, background, expression and
 * transform. reload rebuilds both maps. The select and set methods store map keys, then applyModel
 * or applyBackground set the ready flags after checking that the file is readable. User data is
 * loaded from SettingsStore at construction and written back through saveUserConfig.
 */
package com.dalvino.live2d.manager;

import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.entity.JsonConfigEntity;
import com.dalvino.live2d.pro.Live2DApplication;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.LinkedSparseArray;
import com.dalvino.live2d.util.ModelManifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DataManager {
    /**
     * Background key for the cropped external image kept in the internal files directory rather
     * than inside an archive.
     */
    public static final int EXT_BG = -1;

    public static final String EXT_CROP_IMG_NAME = "extbg_crop.jpg";

    public static final String EXT_IMG_NAME = "extbg.jpg";

    public static final int NO_ERROR = -1;
    public static final int ERROR_FILE_NOT_FOUND = 1;
    public static final int ERROR_NO_CHARACTER_FOUND = 2;

    /**
     * Created on the first getInstance call. createInstance replaces it with a fresh manager that
     * rescans every package.
     */
    private static DataManager instance;

    /**
     * Keyed by characterKey, the hash of id plus character.
     */
    private LinkedSparseArray<CharacterEntry> characters;
    /**
     * Keyed by entry-name hash, or by archive path plus name when that key is already taken.
     */
    private LinkedSparseArray<BackgroundEntry> backgrounds;

    /**
     * These hold map keys, not positions, and start at -1. The selected getters check them through
     * hasCostume, so keys that no longer resolve make those getters return null or -1.
     */
    private int selectedCharacterIndex = -1;
    private int selectedCostumeIndex = -1;
    private int selectedBackgroundIndex = -1;
    private int expressionIndex = -1;
    private int optionPage = 0;
    private boolean touchEnabled = true;

    private UserConfig userConfig;

    private int loadError = NO_ERROR;
    /**
     * Directory modification time at the last successful scan. It is -1 until one happens.
     */
    private long lastModified = -1;

    private boolean backgroundReady = false;
    private boolean modelReady = false;
    private boolean loading = false;

    public final int getLoadError() {
        return loadError;
    }

    /**
     * Field initialisers run before the constructor body, so these are set before reload.
     * Live2DApplication's instance must already exist when a DataManager is built.
     */
    private String packageName = Live2DApplication.getInstance().getPackageName();
    private String versionSuffix = Live2DApplication.getInstance().getSignatureHash();

    private Transform currentTransform = new Transform(this);
    private Transform defaultTransform = new Transform(this);

    /**
     * Scans the packages before loading user data. When SettingsStore returns null, a blank
     * UserConfig with null fields is used.
     */
    public DataManager() {
        Log.e("Live2DViewerEX Pro", "" + (packageName + versionSuffix).hashCode());

        reload();
        userConfig = SettingsStore.loadUserData();
        if (userConfig == null)
            userConfig = new UserConfig();
    }

    public static DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    public static DataManager createInstance() {
        instance = new DataManager();
        return instance;
    }

    /**
     * Rebuilds everything from disk while loading is true. The old maps are cleared before being
     * replaced, so a reference obtained earlier from getCharacters or getBackgrounds ends up
     * empty.
     */
    public final synchronized void reload() {
        loading = true;

        loadError = NO_ERROR;
        if (characters != null)
            characters.clear();
        characters = new LinkedSparseArray<CharacterEntry>();
        if (backgrounds != null)
            backgrounds.clear();
        backgrounds = new LinkedSparseArray<BackgroundEntry>();

        // Build characters object
        File dir = FileLoader.getFilesDirectory();
        // A missing or unreadable directory sets ERROR_FILE_NOT_FOUND and adds no characters;
        // loadBpkEntries still runs afterwards.
        if (dir == null || !dir.exists() || !dir.canRead()) {
            loadError = ERROR_FILE_NOT_FOUND;
        } else {
            lastModified = dir.lastModified();
            File[] files = dir.listFiles();
            // i is the position in listFiles and becomes packageIndex, so that value only means
            // something within one scan.
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isFile())
                    continue;
                String fileName = files[i].getName();
                if (!fileName.endsWith(".lpk"))
                    continue;

                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(files[i]);
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Archives that fail to open are logged and skipped.
                if (zipFile == null)
                    continue;

                // Only archives with a config.mlve entry contribute characters.
                ZipEntry entry = zipFile.getEntry("config.mlve");
                if (entry != null) {
                    InputStream stream = null;
                    try {
                        stream = zipFile.getInputStream(entry);
                        parseLpkConfig(zipFile, stream, i);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Closed only after parseLpkConfig, because that method looks up costume entries
                // in the open archive.
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Also set when .lpk files exist but none yields a character with a costume.
            if (characters.size() == 0) {
                loadError = ERROR_NO_CHARACTER_FOUND;
            }
        }

        // Backgrounds are loaded whatever loadError is.
        loadBpkEntries();

        loading = false;
    }

    public final boolean isLoading() {
        return loading;
    }

    /**
     * Also true when the directory exists and no scan has succeeded yet, since lastModified is
     * then -1.
     */
    public final boolean hasPackageDirChanged() {
        boolean changed = false;
        File dir = FileLoader.getFilesDirectory();
        if (dir.exists() && dir.lastModified() != lastModified)
            changed = true;
        return changed;
    }

    public final synchronized void setBackgroundIndex(int index) {
        // Re-selecting the current key does nothing, except for EXT_BG, which is rechecked each
        // time. Index 0 means "first background" and is replaced by the first real key.
        if (selectedBackgroundIndex != index || index == EXT_BG) {
            selectedBackgroundIndex = index;
            if (index == 0)
                selectFirstBackground();
            else
                applyBackground(true);
        }
    }

    public final LinkedSparseArray<BackgroundEntry> getBackgrounds() {
        return backgrounds;
    }

    private BackgroundEntry getCurrentBackground() {
        return backgrounds.get(selectedBackgroundIndex);
    }

    public final int getBackgroundIndex() {
        return selectedBackgroundIndex;
    }

    public final boolean isBackgroundReady() {
        return backgroundReady;
    }

    /**
     * false only clears backgroundReady. true resolves a path and sets the flag by whether that
     * path is readable. For archive backgrounds, the path checked is the archive, not the image
     * entry.
     */
    public final boolean applyBackground(boolean value) {
        boolean result = true;

        if (!value) {
            backgroundReady = false;
        } else {
            String path = null;
            if (selectedBackgroundIndex == EXT_BG) {
                File dir = FileLoader.getInternalFilesDirectory();
                path = dir + "/" + EXT_CROP_IMG_NAME;
            } else {
                BackgroundEntry entry = getCurrentBackground();
                if (entry != null) {
                    // If the selected key has no entry, path stays null and goes to isReadablePath
                    // as null.
                    path = entry.filePath;
                }
            }

            if (!FileLoader.isReadablePath(path)) {
                Log.e("Live2DViewerEX Pro", "Can't change background since file is not available: " + path);
                backgroundReady = false;
                result = false;
            } else {
                backgroundReady = true;
            }
        }

        return result;
    }

    private void selectFirstBackground() {
        if (!backgrounds.isEmpty()) {
            setBackgroundIndex(backgrounds.getKeyAt(0));
        }
    }

    /**
     * Returns null when there is no entry or opening fails. The stream is returned open, so the
     * caller must close it.
     */
    public final InputStream openBackgroundStream() {
        InputStream stream = null;
        try {
            if (selectedBackgroundIndex == EXT_BG) {
                File file = new File(FileLoader.getInternalFilesDirectory(), EXT_CROP_IMG_NAME);
                Log.e("tag", file.getAbsolutePath());
                stream = new FileInputStream(file);
            } else {
                BackgroundEntry entry = getCurrentBackground();
                if (entry != null) {
                    ZipResourceFile file = new ZipResourceFile(entry.filePath);
                    // Reads the image entry named entryName from the archive at filePath.
                    stream = FileLoader.openExpansionEntry(file, entry.entryName, false);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    private boolean hasSelectedCostume() {
        return hasCostume(selectedCharacterIndex, selectedCostumeIndex);
    }

    /**
     * Both keys must resolve; a character key alone is not enough.
     */
    private boolean hasCostume(int charIndex, int costumeIndex) {
        CharacterEntry character = characters.get(charIndex);
        if (character == null)
            return false;
        CostumeEntry costume = character.costumes.get(costumeIndex);
        return (costume != null);
    }

    public final LinkedSparseArray<CharacterEntry> getCharacters() {
        return characters;
    }

    public final CharacterEntry getSelectedCharacter() {
        return characters.get(selectedCharacterIndex);
    }

    public final LinkedSparseArray<CostumeEntry> getCostumes(int charIndex) {
        CharacterEntry character = characters.get(charIndex);
        // Null for an unknown character key rather than an empty array.
        return (character == null) ? null : character.costumes;
    }

    public final String getSelectedCostumeName() {
        // These selected-value getters return null unless the stored character and costume keys
        // both still resolve, for example after a reload.
        return !hasSelectedCostume() ? null : characters.get(selectedCharacterIndex).costumes.get(selectedCostumeIndex).name;
    }

    public final String getSelectedCostumeFile() {
        return !hasSelectedCostume() ? null : characters.get(selectedCharacterIndex).costumes.get(selectedCostumeIndex).path;
    }

    public final String getSelectedPackageFile() {
        return !hasSelectedCostume() ? null : characters.get(selectedCharacterIndex).packageFile;
    }

    /**
     * The version tag of the selected character's package, which picks the model type.
     */
    public final String getSelectedVersion() {
        return !hasSelectedCostume() ? null : characters.get(selectedCharacterIndex).version;
    }

    public final String getSelectedPackageId() {
        return !hasSelectedCostume() ? null : characters.get(selectedCharacterIndex).id;
    }

    /**
     * Returns 0 with no valid selection. v2 characters go through computeV2Id; others hash
     * packageName, the package id and versionSuffix joined. For example, parts "a", "b" and "c"
     * give "abc".hashCode(), which is 96354.
     */
    public int getSelectedId() {
        if (!hasSelectedCostume())
            return 0;
        else
            return characters.get(selectedCharacterIndex).isVersion2() ? computeV2Id() : computeDefaultId(characters.get(selectedCharacterIndex).id);
    }

    /**
     * Reads user data from SettingsStore on each call rather than using the cached userConfig. It
     * returns 0 when there is no saved data, the saved device identifier differs from the current
     * one, or no name is stored under the costume key. Otherwise the stored name takes the package
     * id's place in the hash.
     */
    private int computeV2Id() {
        UserConfig userConfig = SettingsStore.loadUserData();
        String key = characters.get(selectedCharacterIndex).costumes.get(selectedCostumeIndex).key;
        if (userConfig == null
                || !userConfig.deviceIdentifier.equals(Live2DApplication.getInstance().getDeviceIdentifier())
                || !userConfig.costumeNames.containsKey(key))
            return 0;
        return computeDefaultId(userConfig.costumeNames.get(key));
    }

    private int computeDefaultId() {
        return computeDefaultId("");
    }

    private int computeDefaultId(String str) {
        return (packageName + str + versionSuffix).hashCode();
    }

    public final boolean isSelectedCharacterLocked() {
        return !hasSelectedCostume() ? false : characters.get(selectedCharacterIndex).encrypted;
    }

    public final int getSelectedCharacterIndex() {
        return !hasSelectedCostume() ? -1 : selectedCharacterIndex;
    }

    public final int getSelectedCostumeIndex() {
        return !hasSelectedCostume() ? -1 : selectedCostumeIndex;
    }

    public final int getExpressionIndex() {
        return expressionIndex;
    }

    public final int getOptionPage() {
        return optionPage;
    }

    /**
     * Does nothing if the pair is unchanged. A 0 in either argument selects the first character
     * and that character's first costume, by position. The model's readiness is then rechecked.
     */
    public final synchronized void selectCostume(int charId, int costumeId) {
        if (selectedCharacterIndex != charId || selectedCostumeIndex != costumeId) {
            if (charId == 0 || costumeId == 0) {
                charId = characters.getKeyAt(0);
                costumeId = characters.get(charId).costumes.getKeyAt(0);
            }

            selectedCharacterIndex = charId;
            selectedCostumeIndex = costumeId;
            applyModel(true);
        }
    }

    public final boolean isModelReady() {
        return modelReady;
    }

    /**
     * false only clears modelReady. true checks the archive path recorded as packageFile; with no
     * valid selection that path is null.
     */
    public final boolean applyModel(boolean value) {
        boolean result = true;

        if (!value) {
            modelReady = false;
        } else {
            if (!FileLoader.isReadablePath(getSelectedPackageFile())) {
                Log.e("Live2DViewerEX Pro", "Can't change model since file is not available: " + getSelectedPackageFile());
                modelReady = false;
                result = false;
            } else {
                modelReady = true;
            }
        }

        return result;
    }

    public final void setExpressionIndex(int value) {
        if (expressionIndex != value) {
            expressionIndex = value;
        }
    }

    public final void setOptionPage(int value) {
        if (optionPage != value) {
            optionPage = value;
        }
    }

    /**
     * charIndex is a position, not a key. An out-of-range value such as -1 falls back to the
     * current character key. Math.random() * count lies in [0, count), so with 3 costumes a draw
     * of 0.7 picks position 2. Every stored character has at least one costume, so count is never
     * 0 here.
     */
    public final boolean selectRandomCostume(int charIndex) {
        if (charIndex >= 0 && charIndex < characters.size())
            charIndex = characters.getKeyAt(charIndex);
        else
            charIndex = selectedCharacterIndex;

        if (characters.get(charIndex) == null)
            return false;

        int count = characters.get(charIndex).costumes.size();
        int index = (int) (Math.random() * count);
        int costumeId = characters.get(charIndex).costumes.getKeyAt(index);
        selectCostume(charIndex, costumeId);

        Log.e("DataManager", "random costume: " + costumeId + ", charIndex: " + charIndex);
        return true;
    }

    //
    // Select the first available character and its first costume
    //
    private void selectDefaultCostume() {
        // The empty checks keep getKeyAt(0) from running on an empty array.
        if (characters.size() == 0)
            return;

        // Default character id
        int charId = characters.getKeyAt(0);

        if (characters.get(charId) == null)
            return;

        if (characters.get(charId).costumes.size() == 0) {
            return;
        }

        // Default costume id
        int costumeId = characters.get(charId).costumes.getKeyAt(0);

        selectCostume(charId, costumeId);
    }

    /**
     * Two characters whose id and character strings join to the same text share a key.
     */
    private static int characterKey(CharacterEntry character) {
        return (character.id + character.character).hashCode();
    }

    public final void setTouchEnabled(boolean value) {
        touchEnabled = value;
    }

    public final boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Copies the raw keys, which may be stale, unlike getSelectedCharacterIndex and
     * getSelectedCostumeIndex.
     */
    public final CharacterSelection createSelection() {
        CharacterSelection selection = new CharacterSelection();
        selection.backgroundId = selectedBackgroundIndex;
        selection.characterId = selectedCharacterIndex;
        selection.costumeId = selectedCostumeIndex;
        return selection;
    }

    /**
     * Snapshots the current transform values at call time.
     */
    public final CharacterSettings createPose(int characterId) {
        CharacterSettings settings = new CharacterSettings();
        settings.characterId = characterId;
        settings.expressionId = expressionIndex;
        settings.posX = currentTransform.offsetX;
        settings.posY = currentTransform.offsetY;
        settings.scale = currentTransform.scale;
        return settings;
    }

    public final void setCurrentTransform(float x, float y, float scale) {
        this.currentTransform.offsetX = x;
        this.currentTransform.offsetY = y;
        this.currentTransform.scale = scale;
    }

    public final void setDefaultTransform(float x, float y, float scale) {
        this.defaultTransform.offsetX = x;
        this.defaultTransform.offsetY = y;
        this.defaultTransform.scale = scale;
    }

    public final void restoreDefaultTransform() {
        // Copies each field instead of swapping objects, so a Transform obtained from
        // getCurrentTransform sees the restored values.
        this.currentTransform.offsetX = this.defaultTransform.offsetX;
        this.currentTransform.offsetY = this.defaultTransform.offsetY;
        this.currentTransform.scale = this.defaultTransform.scale;
    }

    public final Transform getCurrentTransform() {
        // The live object: callers that change its fields change the manager's state.
        return this.currentTransform;
    }

    /**
     * Repeats reload's .lpk scan but adds to the current characters map without clearing it first.
     */
    private void scanLpkPackages() {
        File dir = FileLoader.getFilesDirectory();
        if (dir == null || !dir.exists() || !dir.canRead()) {
            loadError = ERROR_FILE_NOT_FOUND;
        } else {
            lastModified = dir.lastModified();
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isFile())
                    continue;
                String fileName = files[i].getName();
                if (!fileName.endsWith(".lpk"))
                    continue;

                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(files[i]);
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (zipFile == null)
                    continue;

                ZipEntry entry = zipFile.getEntry("config.mlve");
                if (entry != null) {
                    InputStream stream = null;
                    try {
                        stream = zipFile.getInputStream(entry);
                        parseLpkConfig(zipFile, stream, i);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (characters.size() == 0) {
                loadError = ERROR_NO_CHARACTER_FOUND;
            }
        }
    }

    /**
     * Each character listed in the manifest gets the same package-level fields; only character and
     * costumes vary. A costume is kept only if its name is non-null and its path names an entry in
     * the archive. Characters left with no costumes are dropped, so one missing costume out of two
     * leaves one, and both missing drops the character.
     */
    private void parseLpkConfig(ZipFile file, InputStream stream, int index) {
        ModelManifest manifest = new ModelManifest(stream);

        final int characterCount = manifest.getListSize();
        for (int i = 0; i < characterCount; ++i) {
            CharacterEntry character = new CharacterEntry(this);
            character.type = manifest.getType();
            character.character = manifest.getCharacter(i);
            character.packageIndex = index;
            character.name = manifest.getName();
            character.id = manifest.getId();
            character.encrypted = manifest.isEncrypted();
            character.packageFile = file.getName();
            character.appVersion = manifest.getAppVersion();
            character.version = manifest.getVersion();

            final int costumeCount = manifest.getCostumeCount(i);
            for (int j = 0; j < costumeCount; ++j) {
                CostumeEntry costume = new CostumeEntry(this);
                costume.name = manifest.getCostumeName(i, j);
                costume.path = manifest.getCostumePath(i, j);
                // Same id + "__" + path form that computeV2Id looks up in the saved costumeNames.
                costume.key = character.id + "__" + costume.path;

                ZipEntry entry = file.getEntry(costume.path);

                if (costume.name != null && entry != null) {
                    // Keyed by path hash, so costumes with the same path collapse to one key.
                    character.costumes.put(costume.path.hashCode(), costume);
                }
            }

            if (character.costumes.size() > 0) {
                characters.put(characterKey(character), character);
            }
        }
    }

    /**
     * Every non-directory .png or .jpg entry in each .bpk archive becomes a background. Unreadable
     * directories and archives are skipped without setting loadError.
     */
    private void loadBpkEntries() {
        File dir = FileLoader.getFilesDirectory();
        if (dir == null || !dir.exists() || !dir.canRead()) {
            return;
        } else {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isFile())
                    continue;
                String fileName = files[i].getName();
                if (!fileName.endsWith(".bpk"))
                    continue;

                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(files[i]);
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (zipFile == null)
                    continue;

                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                while (zipEntries.hasMoreElements()) {
                    ZipEntry entry = zipEntries.nextElement();
                    if (!entry.isDirectory()) {
                        String name = entry.getName();
                        if (name.endsWith(".png") || name.endsWith(".jpg")) {
                            BackgroundEntry bg = new BackgroundEntry(this);
                            bg.name = name;
                            // The archive's path, used later by applyBackground and
                            // openBackgroundStream.
                            bg.filePath = zipFile.getName();
                            bg.entryName = name;
                            // Keyed by the entry name; a name that another package already uses is
                            // keyed by this package's path and the name, so neither entry is lost.
                            int key = bg.entryName.hashCode();
                            if (backgrounds.get(key) != null)
                                key = (bg.filePath + bg.entryName).hashCode();
                            backgrounds.put(key, bg);
                        }
                    }
                }
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static JsonConfigEntity createDefaultConfig() {
        JsonConfigEntity config = new JsonConfigEntity();
        config.version = "Live2DViewerEX Config 1.0";
        return config;
    }

    public final UserConfig getUserConfig() {
        return userConfig;
    }

    /**
     * userConfig is never null after construction. The map reference is stored as given, not
     * copied, then the whole config is persisted.
     */
    public final void saveUserConfig(String deviceIdentifier, HashMap<String, String> costumeNames) {
        this.userConfig.deviceIdentifier = deviceIdentifier;
        this.userConfig.costumeNames = costumeNames;
        SettingsStore.saveUserData(this.userConfig);
    }
}
