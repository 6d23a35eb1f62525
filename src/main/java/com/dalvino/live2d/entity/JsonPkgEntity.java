package com.dalvino.live2d.entity;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class JsonPkgEntity {
    private static final String TAG = "JsonPkEntity";

    public static final String BASE_URL = "http://pkgserver.example/";
    public static final String BASE_PKG_URL = BASE_URL + "pkg/";
    public static final String HELP_URL = BASE_URL + "Live2DViewerEX-Pro-Manual.html";
    public static final String CONFIG_URL = BASE_URL + "pkginfo.txt";

    public ArrayList<JsonPkgEntity$PkgInfo> packages;
}
