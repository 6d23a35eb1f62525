/*
 * OK-button handler of the SeekBarPreference dialog. It stores the slider's current progress
 * through the preference's widened persistInt and ignores the button index.
 */
package com.dalvino.live2d.pro.view;

import android.content.DialogInterface;

final class SeekBarSaveListener implements DialogInterface.OnClickListener
{
	final SeekBarPreference preference;

	SeekBarSaveListener(SeekBarPreference preference)
	{
		this.preference = preference;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		preference.persistInt(preference.seekBar.getProgress());
	}
}
