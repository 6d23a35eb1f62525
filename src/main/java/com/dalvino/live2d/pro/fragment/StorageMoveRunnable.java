/*
 * Performs the package move that StorageLocationChangeListener starts once canMovePackages has
 * approved that direction. mode is the parsed preference value, and the two directories set where
 * files come from and where they go.
 */
package com.dalvino.live2d.pro.fragment;

import com.dalvino.live2d.manager.FilePkgManager;
import com.dalvino.live2d.util.FileLoader;

import java.io.File;

final class StorageMoveRunnable implements Runnable {

	private final StorageLocationChangeListener owner;
	private final int mode;
	private final File filesDir;
	private final File externalFilesDir;

	/**
	 * Callers pass the internal files directory first and the external one second. Swapping them
	 * would reverse both moves.
	 */
	StorageMoveRunnable(StorageLocationChangeListener owner, int mode, File filesDir, File externalFilesDir) {
		this.owner = owner;
		this.mode = mode;
		this.filesDir = filesDir;
		this.externalFilesDir = externalFilesDir;
	}

	@Override
	public final void run() {
		// External storage moves filesDir into externalFilesDir and internal storage moves it back.
		// Any other mode moves nothing.
		switch(mode)
		{
		case FileLoader.STORAGE_EXTERNAL:
			FilePkgManager.getInstance().movePackages(filesDir, externalFilesDir);
			break;
		case FileLoader.STORAGE_INTERNAL:
			FilePkgManager.getInstance().movePackages(externalFilesDir, filesDir);
			break;
		}
	}

}
