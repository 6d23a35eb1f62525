/*
 * One file shown by FileListAdapter, with its display label and a checked flag that starts out
 * false.
 */
package com.dalvino.live2d.pro.adapter;

import java.io.File;

public final class FileEntry {
    public File file;
    public String displayName;
    public boolean checked;

    public FileEntry(final File file, final String displayName) {
        this.file = file;
        this.displayName = displayName;
        this.checked = false;
    }
}
