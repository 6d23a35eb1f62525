/*
 * Starts or stops this app's service for the android.service.wallpaper.desktopService action as
 * the switch preference changes. Turning it on also shows a dialog whose positive button, through
 * WallpaperSettingsDialogListener, opens the accessibility settings. Both branches return true, so
 * the preference always stores the new value.
 */
package com.dalvino.live2d.pro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.dalvino.live2d.pro.R;

final class WallpaperServiceToggleListener implements Preference.OnPreferenceChangeListener {

	final SettingFragment fragment;

	WallpaperServiceToggleListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		if ((Boolean) newValue) {
			// setPackage limits the intent to this app's package, so only its own service handles
			// the action.
			fragment.getActivity().startService(new Intent("android.service.wallpaper.desktopService").setPackage(fragment.getActivity().getPackageName()));
			Activity activity = fragment.getActivity();
			String title = fragment.getString(R.string.wallpapser_service);
			WallpaperSettingsDialogListener settingsListener = new WallpaperSettingsDialogListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setMessage("请确保在设置里开启了该应用的服务，否则无法使用该功能！");
			builder.setPositiveButton("进入设置界面开启", settingsListener);
			// The negative button has no listener, so it only dismisses the dialog.
			builder.setNegativeButton("确定", null);
			builder.create().show();
		}
		else
		{
			fragment.getActivity().stopService(new Intent("android.service.wallpaper.desktopService").setPackage(fragment.getActivity().getPackageName()));
		}
		return true;
	}

}
