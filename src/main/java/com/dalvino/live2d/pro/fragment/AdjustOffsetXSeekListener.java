/*
 * Turns moves of the offset X bar into the offsetX of DataManager's current Transform and mirrors
 * the new value into the dialog's label.
 */
package com.dalvino.live2d.pro.fragment;

import android.widget.SeekBar;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Transform;

/**
 * Writes the offset X bar back into offsetX as the user drags.
 */
final class AdjustOffsetXSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AdjustDialogFragment owner;

    AdjustOffsetXSeekListener(AdjustDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Only progress changes matter, so the start and stop of a touch are ignored.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Transform currentTransform = DataManager.getInstance().getCurrentTransform();
        // This inverts the dialog's mapping: progress 250 gives (250 - 200) / 100 = 0.5, and
        // progress 200 gives 0. It runs whatever the value of fromUser.
        currentTransform.offsetX = (((float) progress) - AdjustDialogFragment.SEEK_BASE_X) / 100.0f;
        this.owner.offsetXText.setText(Float.toString(currentTransform.offsetX));
    }
}
