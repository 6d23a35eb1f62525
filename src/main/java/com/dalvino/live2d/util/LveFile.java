/*
 * Reads a .lve JSON document once in the constructor and answers questions about it: the character
 * field, and a costume list whose entries carry a name and a path. Each getter walks from the root
 * again and returns null or 0 when the costume list or a requested entry is missing.
 */
package com.dalvino.live2d.util;

import java.io.InputStream;

public final class LveFile {

    public static final String EXTENSION = ".lve";
    private static final String KEY_NAME = "name";
    private static final String KEY_CHARACTER = "character";
    private static final String KEY_COSTUME = "costume";
    private static final String KEY_PATH = "path";
    private jp.telvifen.json.JsonValue root;
    
    private LveFile(InputStream inputStream) {
        root = jp.telvifen.json.JsonReader.parse(jp.telvifen.util.StreamUtil.readStream(inputStream));
    }

    private String getCharacter() {
        return root.get(KEY_CHARACTER) == null ? null : root.get(KEY_CHARACTER).toString();
    }
    
    private int getCostumeCount() {
        // 0 when there is no costume list. Valid indexes for the getters below run from 0 to one
        // less than this count.
        return root.get(KEY_COSTUME) == null ? 0 : root.get(KEY_COSTUME).getList().size();
    }
    
    private String getCostumeName(int index) {
        // index selects an entry of the costume list. The result is null when the list or that entry
        // is missing.
        return (root.get(KEY_COSTUME) == null || root.get(KEY_COSTUME).get(index) == null) ? null : root.get(KEY_COSTUME).get(index).get(KEY_NAME).toString();
    }
    
    private String getCostumePath(int index) {
        return (root.get(KEY_COSTUME) == null || root.get(KEY_COSTUME).get(index) == null) ? null : root.get(KEY_COSTUME).get(index).get(KEY_PATH).toString();
    }
}
