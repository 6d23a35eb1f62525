package com.dalvino.live2d.pro.fragment;

import com.dalvino.live2d.manager.FilePkgManager;

import java.io.File;

final class StorageMoveRunnable implements Runnable {

	private final StorageLocationChangeListener owner;
	private final int mode;
	private final File filesDir;
	private final File externalFilesDir;

	StorageMoveRunnable(StorageLocationChangeListener owner, int mode, File filesDir, File externalFilesDir) {
		this.owner = owner;
		this.mode = mode;
		this.filesDir = filesDir;
		this.externalFilesDir = externalFilesDir;
	}

	@Override
	public final void run() {
		// 0 moves filesDir into externalFilesDir and 1 moves it back. Any other mode moves
		// nothing.
		switch(mode)
		{
		case 0:
			FilePkgManager.getInstance().movePackages(filesDir, externalFilesDir);
			break;
		case 1:
			FilePkgManager.getInstance().movePackages(externalFilesDir, filesDir);
			break;
		}
	}

}
