/*
 * Turns seek bar progress into the scale of DataManager's current transform and echoes that scale
 * in the fragment's scaleText label.
 */
package com.dalvino.live2d.pro.fragment;

import android.widget.SeekBar;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Transform;

final class AdjustScaleSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final AdjustDialogFragment fragment;

	AdjustScaleSeekListener(AdjustDialogFragment f) {
		this.fragment = f;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, 
		int progress, boolean fromUser) {
		Transform transMat = DataManager.getInstance().getCurrentTransform();
		// Progress counts hundredths, so 150 gives scale 1.5 and 0 gives 0. fromUser is ignored,
		// so programmatic changes are written too.
		transMat.scale = (float) progress / 100.0f;
		fragment.scaleText.setText(Float.toString(transMat.scale));
	}

	@Override 
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

}
