/*
 * Serializes adapter work onto one thread. The adapter posts its own load and refresh messages
 * here, and DownloadManager sends task updates, which are dropped while the list is being rebuilt.
 */
package com.dalvino.live2d.pro.adapter;

import android.os.Handler;
import android.os.Message;

import com.dalvino.live2d.manager.DownloadManager;
import com.dalvino.live2d.manager.DownloadState;

final class PkgHandler extends Handler {
    final PkgListAdapter adapter;

    PkgHandler(PkgListAdapter pkgListAdapter) {
        this.adapter = pkgListAdapter;
    }

    @Override
    public final void handleMessage(Message message) {
        // Because these cases share one switch, MSG_LOAD and MSG_REFRESH must differ from
        // DownloadManager.MSG_TASK_UPDATE, or this class will not compile.
        switch (message.what) {
            case PkgListAdapter.MSG_LOAD:
                this.adapter.loadItems();
                break;
            case PkgListAdapter.MSG_REFRESH:
                this.adapter.notifyDataSetChanged();
                break;
            case DownloadManager.MSG_TASK_UPDATE:
                if (!this.adapter.loading) {
                    this.adapter.onDownloadUpdate((DownloadState)message.obj);
                    break;
                }
                break;
        }
    }
}
