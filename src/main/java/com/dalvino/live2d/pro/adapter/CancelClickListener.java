/*
 * Cancels the download of the package in the tapped row through the adapter's DownloadManager.
 */
package com.dalvino.live2d.pro.adapter;

import android.view.View;

import com.dalvino.live2d.util.Throttle;

final class CancelClickListener implements View.OnClickListener {
    final PkgListAdapter adapter;

    CancelClickListener(PkgListAdapter pkgListAdapter) {
        this.adapter = pkgListAdapter;
    }

    @Override
    public final void onClick(View view) {
        if (Throttle.isWithinShortInterval()) {
            return;
        }

        // The tag is the row position that setupButton stores; only buttons labelled cancel are
        // given this listener.
        int position = (Integer)view.getTag();
        this.adapter.downloadManager.cancelDownload(
            this.adapter.items.get(position).pkgInfo.getId());
    }
}
