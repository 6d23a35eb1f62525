/*
 * Keeps the percent label of the SeekBarPreference dialog in step with the slider. Each change,
 * from the user or from code, writes the progress, e.g. "35%".
 */
package com.dalvino.live2d.pro.view;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final SeekBarPreference preference;

	SeekBarChangeListener(SeekBarPreference preference)
	{
		this.preference = preference;
	}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		preference.valueText.setText(progress + "%");
	}
}
