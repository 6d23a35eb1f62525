/*
 * Handles the adjust dialog's Save button by building a pose for the selected character through
 * DataManager and storing it with SettingsStore.
 */
package com.dalvino.live2d.pro.fragment;

import android.content.DialogInterface;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.SettingsStore;

final class SaveClickListener implements DialogInterface.OnClickListener {
    final AdjustDialogFragment owner;

    SaveClickListener(AdjustDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int selectedCharacterIndex = DataManager.getInstance().getSelectedCharacterIndex();
        // The same index chooses both the pose and its storage slot, so the saved values belong to
        // whichever character is selected at click time. The owner's activity serves as the
        // context.
        SettingsStore.saveCharacterPrefs(DataManager.getInstance().createPose(selectedCharacterIndex), selectedCharacterIndex, this.owner.getActivity());
    }
}
