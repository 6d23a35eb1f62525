/*
 * Handles the dialog's positive button by opening the system accessibility settings from the owner
 * listener's fragment activity. The which argument is ignored because the listener is attached
 * only to that button.
 */
package com.dalvino.live2d.pro.fragment;

import android.content.DialogInterface;
import android.content.Intent;

final class WallpaperSettingsDialogListener implements DialogInterface.OnClickListener {

	private final WallpaperServiceToggleListener owner;

	WallpaperSettingsDialogListener(WallpaperServiceToggleListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.fragment.getActivity().startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
	}

}
