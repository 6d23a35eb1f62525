/*
 * Maps seek bar progress to the vertical offset of DataManager's current transform and shows the
 * result in the fragment's offsetYText label. The transform is looked up again on every change, so
 * whichever transform is current at that moment gets edited.
 */
package com.dalvino.live2d.pro.fragment;

import android.widget.SeekBar;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Transform;

final class AdjustOffsetYSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final AdjustDialogFragment fragment;

	AdjustOffsetYSeekListener(AdjustDialogFragment f) {
		this.fragment = f;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
		int progress, boolean fromUser) {
		// Steps are hundredths. Progress 50 above SEEK_BASE_Y gives 0.5 and 50 below gives -0.5.
		// fromUser is not checked, so programmatic progress changes also write the transform.
		Transform transMat = DataManager.getInstance().getCurrentTransform();
		// progress SEEK_BASE_Y is the zero offset
		transMat.offsetY = (float) (progress - AdjustDialogFragment.SEEK_BASE_Y) / 100.0f;
		fragment.offsetYText.setText(Float.toString(transMat.offsetY));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

}
