package com.dalvino.live2d.pro.fragment;

import android.widget.SeekBar;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Transform;

/**
 * Writes seek bar 1 back into offsetX as the user drags.
 */
final class ParamSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AdjustDialogFragment owner;

    ParamSeekListener(AdjustDialogFragment owner) {
        this.owner = owner;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        Transform currentTransform = DataManager.getInstance().getCurrentTransform();
        // Inverse of the dialog's mapping: 250 gives 0.5, 200 gives 0 and 0 gives -2.0. The
        // fromUser flag is ignored, so programmatic changes write too.
        currentTransform.offsetX = (((float) i) - 200.0f) / 100.0f;
        this.owner.paramValueText1.setText(Float.toString(currentTransform.offsetX));
    }
}
