/*
 * Starts downloading the package shown in the tapped row; the adapter attaches it to both the
 * download and redownload buttons.
 */
package com.dalvino.live2d.pro.adapter;

import android.view.View;

import com.dalvino.live2d.util.Throttle;

final class InstallClickListener implements View.OnClickListener {
    final PkgListAdapter adapter;

    InstallClickListener(PkgListAdapter pkgListAdapter) {
        this.adapter = pkgListAdapter;
    }

    @Override
    public final void onClick(View view) {
        if (Throttle.isWithinShortInterval()) {
            return;
        }
        // The tag holds the row position set by setupButton.
        this.adapter.downloadManager.startDownload(
            this.adapter.items.get((int)view.getTag()).pkgInfo);
    }
}
