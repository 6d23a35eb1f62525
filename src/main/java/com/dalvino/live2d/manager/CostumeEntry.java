/*
 * One costume of a character; key joins the package id and the path.
 */
package com.dalvino.live2d.manager;

public final class CostumeEntry {
    public String key;
    public String name;
    public String path;
    final DataManager manager;

    public CostumeEntry(DataManager manager) {
        this.manager = manager;
    }
}
