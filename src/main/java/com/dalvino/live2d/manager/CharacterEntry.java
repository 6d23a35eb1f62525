/*
 * One character read from an .lpk package, with package-level metadata and its costumes keyed by
 * costume path hash.
 */
package com.dalvino.live2d.manager;

import android.text.TextUtils;

import com.dalvino.live2d.util.LinkedSparseArray;

public final class CharacterEntry {
    public String type;
    public String name;
    public String id;
    public String character;
    public int packageIndex;
    public boolean encrypted;
    public String appVersion;
    public String version;
    public String packageFile;
    final DataManager manager;
    public LinkedSparseArray<CostumeEntry> costumes;

    public final boolean isVersion2() {
        // True only when type is exactly "v2". A null or empty type gives false instead of
        // throwing.
        return TextUtils.isEmpty(type) ? false : type.equals("v2");
    }

    public CharacterEntry(DataManager manager) {
        this.manager = manager;
        // costumes is created here, so it is never null on a new entry.
        costumes = new LinkedSparseArray<CostumeEntry>();
    }
}
