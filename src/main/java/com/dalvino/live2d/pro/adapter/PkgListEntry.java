/*
 * One row of PkgListAdapter: headers carry section text and a null pkgInfo, while package rows
 * carry empty text and their PkgInfo.
 */
package com.dalvino.live2d.pro.adapter;

import com.dalvino.live2d.entity.JsonPkgEntity.PkgInfo;

final class PkgListEntry {
    public String text;
    public int type;
    public PkgInfo pkgInfo;

    public PkgListEntry(int type, String text, PkgInfo pkgInfo) {
        this.type = type;
        this.text = text;
        this.pkgInfo = pkgInfo;
    }
}
