/*
 * Runs when the delete dialog is confirmed: it removes the package file by name through
 * FilePkgManager, then rebuilds the adapter's list.
 */
package com.dalvino.live2d.pro.adapter;

import android.content.DialogInterface;

import com.dalvino.live2d.manager.FilePkgManager;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final int position;
    final DeleteClickListener owner;

    DeleteConfirmListener(DeleteClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FilePkgManager.getInstance();
        FilePkgManager.deletePackage(
            this.owner.adapter.items.get(this.position).pkgInfo.fileName);
        // Called directly rather than through reload, so the list is rebuilt before this method
        // returns.
        this.owner.adapter.loadItems();
    }
}
