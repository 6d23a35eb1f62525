/*
 * Parses a model manifest JSON once in the constructor and exposes its fields by walking the tree
 * from the root on every call. Top-level values describe the package, and the list holds entries
 * that each name a character and carry costumes with a name and a path. Callers loop with
 * getListSize, then getCostumeCount(i), then the two-index getters. The scalar getters fall back
 * to defaults when a key is absent.
 */
package com.dalvino.live2d.util;

import java.io.InputStream;

public final class ModelManifest {

    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_ID = "id";
    private static final String KEY_VERSION = "version";
    private static final String KEY_APP_VERSION = "appversion";
    private static final String KEY_ENCRYPT = "encrypt";
    private static final String KEY_LIST = "list";
    private static final String KEY_CHARACTER = "character";
    private static final String KEY_COSTUME = "costume";
    private static final String KEY_PATH = "path";
    private jp.telvifen.json.JsonValue root;
    
    public ModelManifest(InputStream inputStream) {
        root = jp.telvifen.json.JsonReader.parse(jp.telvifen.util.StreamUtil.readStream(inputStream));
    }

    /**
     * A missing type, id, version or appversion reads as an empty string, and a missing name falls
     * back to "No Name".
     */
    public final String getType() {
        return root.get(KEY_TYPE) == null ? "" : root.get(KEY_TYPE).toString();
    }
    
    public final String getName() {
        return root.get(KEY_NAME) == null ? "No Name" : root.get(KEY_NAME).toString();
    }
    
    public final String getId() {
        return root.get(KEY_ID) == null ? "" : root.get(KEY_ID).toString();
    }

    public final String getVersion() {
        return root.get(KEY_VERSION) == null ? "" : root.get(KEY_VERSION).toString();
    }

    public final String getAppVersion() {
        return root.get(KEY_APP_VERSION) == null ? "" : root.get(KEY_APP_VERSION).toString();
    }
    
    /**
     * Encrypted unless the encrypt value's text is exactly "false", so a missing value, "true" and
     * "FALSE" all give true.
     */
    public final boolean isEncrypted() {
        return !(root.get(KEY_ENCRYPT) != null && root.get(KEY_ENCRYPT).toString().equals("false"));
    }
    
    /**
     * 0 when there is no list, so a loop over the entries does nothing.
     */
    public final int getListSize() {
        return root.get(KEY_LIST) == null ? 0 : root.get(KEY_LIST).getList().size();
    }
    
    /**
     * index selects the list entry. The result is null when the list or that entry is missing.
     */
    public final String getCharacter(int index) {
        return (root.get(KEY_LIST) == null || root.get(KEY_LIST).get(index) == null) ? null : root.get(KEY_LIST).get(index).get(KEY_CHARACTER).toString();
    }
    
    /**
     * Unlike getCharacter, this method and the two getters below read the list without checking
     * that it exists, so the manifest must have a list. A missing entry or costume list gives 0.
     */
    public final int getCostumeCount(int index) {
        return (root.get(KEY_LIST).get(index) == null || root.get(KEY_LIST).get(index).get(KEY_COSTUME) == null) ? 0 : root.get(KEY_LIST).get(index).get(KEY_COSTUME).getList().size();
    }
    
    /**
     * listIndex selects the list entry and costumeIndex one of its costumes. The result is null
     * when any step on that path, or the name, is missing.
     */
    public final String getCostumeName(int listIndex, int costumeIndex) {
        return (root.get(KEY_LIST).get(listIndex) == null || root.get(KEY_LIST).get(listIndex).get(KEY_COSTUME) == null || root.get(KEY_LIST).get(listIndex).get(KEY_COSTUME).get(costumeIndex) == null || root.get(KEY_LIST).get(listIndex).get(KEY_COSTUME).get(costumeIndex).get(KEY_NAME) == null) ? null : root.get(KEY_LIST).get(listIndex).get(KEY_COSTUME).get(costumeIndex).get(KEY_NAME).toString();
    }
    
    public final String getCostumePath(int listIndex, int costumeIndex) {
        return (root.get(KEY_LIST).get(listIndex) == null || root.get(KEY_LIST).get(listIndex).get(KEY_COSTUME) == null || root.get(KEY_LIST).get(listIndex).get(KEY_COSTUME).get(costumeIndex) == null) ? null : root.get(KEY_LIST).get(listIndex).get(KEY_COSTUME).get(costumeIndex).get(KEY_PATH).toString();
    }
}
