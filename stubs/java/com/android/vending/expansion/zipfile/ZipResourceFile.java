package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small replacement for the expansion-zip library, which no registry serves: a zip file whose
 * entries are opened by path, on java.util.zip.
 */
public class ZipResourceFile {

    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    /** The entry's stream, or null when the zip holds no such entry or it can't be read. */
    public InputStream getInputStream(String assetPath) {
        ZipEntry entry = zipFile.getEntry(assetPath);
        try {
            return entry == null ? null : zipFile.getInputStream(entry);
        } catch (IOException e) {
            return null;
        }
    }
}
