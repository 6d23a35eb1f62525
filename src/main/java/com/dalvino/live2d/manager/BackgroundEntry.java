/*
 * One background image inside a .bpk archive, tied to the DataManager that built it.
 */
package com.dalvino.live2d.manager;

public final class BackgroundEntry {
    public String name;
    /**
     * Path of the containing archive; entryName is the image's name inside it.
     */
    public String filePath;
    public String entryName;
    final DataManager manager;

    public BackgroundEntry(DataManager manager) {
        this.manager = manager;
    }
}
