/*
 * Handles the adjust dialog's Reset button by asking DataManager to restore its default transform.
 */
package com.dalvino.live2d.pro.fragment;

import android.content.DialogInterface;

import com.dalvino.live2d.manager.DataManager;

final class ResetClickListener implements DialogInterface.OnClickListener {
    final AdjustDialogFragment owner;

    ResetClickListener(AdjustDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The bars and labels are not reset here. The dialog closes on the click, so they are
        // rebuilt from the transform the next time it is created.
        DataManager.getInstance().restoreDefaultTransform();
    }
}
