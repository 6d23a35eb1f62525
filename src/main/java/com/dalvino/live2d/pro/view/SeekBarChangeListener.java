package com.dalvino.live2d.pro.view;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final SeekBarPreference preference;

	SeekBarChangeListener(SeekBarPreference seekbarpreference)
	{
		preference = seekbarpreference;
	}

	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}

	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	/**
	 * Runs while dragging too, so the label tracks the thumb before anything is saved.
	 */
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		preference.valueText.setText((new StringBuilder()).append(i).append("%").toString());
	}
}
