/*
 * Holds the package server's address constants and a list of PkgInfo records. Each record
 * describes one downloadable package and carries a download state chosen from four STATE_
 * constants. HELP_URL, BASE_PKG_URL and CONFIG_URL are all built by appending to BASE_URL, so
 * changing BASE_URL moves all of them.
 */
package com.dalvino.live2d.entity;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class JsonPkgEntity {
    private static final String TAG = "JsonPkEntity";

    public static final String BASE_URL = "http://pkgserver.example/";
    public static final String BASE_PKG_URL = BASE_URL + "pkg/";
    public static final String HELP_URL = BASE_URL + "Live2DViewerEX-Pro-Manual.html";
    public static final String CONFIG_URL = BASE_URL + "pkginfo.txt";

    public ArrayList<PkgInfo> packages;

    public static class PkgInfo {
        public String id;
        public String name;
        public String desc;
        public String type;
        public String version;
        public String url;
        public String fileName;
        public String fileSize;
        public String appVersion;
        /**
         * Expected to hold one of STATE_NORMAL, STATE_DOWNLOAD, STATE_UPDATE or STATE_DOWNLOADING
         * (0 to 3). Nothing here rejects other values.
         */
        public int state;

        public static final int STATE_NORMAL = 0;
        public static final int STATE_DOWNLOAD = 1;
        public static final int STATE_UPDATE = 2;
        public static final int STATE_DOWNLOADING = 3;

        /**
         * Derives an int from the string id's hashCode, so id must be non-null. Two different ids
         * can yield the same number.
         */
        public int getId(){
            return id.hashCode();
        }

        /**
         * Leaves every field at its default: null strings and state 0, which is STATE_NORMAL.
         */
        public PkgInfo() {}

        public PkgInfo(String id, String name, String desc,
                                   String type, String version, String url, String fileName,
                                   String fileSize, String appVersion, int state) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.type = type;
            this.version = version;
            this.url = url;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.appVersion = appVersion;
            this.state = state;
        }
    }
}
