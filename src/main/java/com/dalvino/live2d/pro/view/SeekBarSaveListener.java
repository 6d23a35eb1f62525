package com.dalvino.live2d.pro.view;

import android.content.DialogInterface;

final class SeekBarSaveListener implements DialogInterface.OnClickListener
{
	final SeekBarPreference preference;

	SeekBarSaveListener(SeekBarPreference seekbarpreference)
	{
		preference = seekbarpreference;
	}

	/**
	 * Saves only when OK is pressed; cancel leaves the stored value as it was.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		preference.persistInt(preference.seekBar.getProgress());
	}
}
