package com.dalvino.live2d.pro.fragment;

import android.preference.Preference;

import com.dalvino.live2d.manager.FilePkgManager;
import com.dalvino.live2d.pro.Live2DApplication;
import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.SimpleAsyncTask;

import java.io.File;

final class StorageLocationChangeListener implements Preference.OnPreferenceChangeListener {
	
	final SettingFragment fragment;

	StorageLocationChangeListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;
		File sdPath = Live2DApplication.getInstance().getExternalFilesDir(null);
		File internalPath = Live2DApplication.getInstance().getFilesDir();
		// The preference value must be a numeric string. The move runnable acts only on the two
		// storage types.
		final int value = Integer.parseInt((String) newValue);
		// External storage moves the packages from internal storage to the sd card, internal storage
		// moves them back.
		if (value == FileLoader.STORAGE_EXTERNAL ? FilePkgManager.getInstance().canMovePackages(internalPath, sdPath)
				: FilePkgManager.getInstance().canMovePackages(sdPath, internalPath))
		{
			SimpleAsyncTask.startWithMessage(
				fragment.getActivity(), 
				new StorageMoveRunnable(this, value, internalPath, sdPath), 
				new StorageMoveCompleteCallback(this), 
				true, 
				"正在移动文件...");
		}
		else
		{
			AppUtils.showToast(fragment.getActivity(), "无法切换存储路径");
			result = false;
		}
		// Returning true saves the preference at once, before the move finishes. Returning false
		// keeps the old value.
		return result;
	}

}
