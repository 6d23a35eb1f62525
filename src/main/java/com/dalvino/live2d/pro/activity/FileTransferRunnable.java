package com.dalvino.live2d.pro.activity;

import com.dalvino.live2d.pro.adapter.FileEntry;
import com.dalvino.live2d.util.FileLoader;

import java.io.File;
import java.io.IOException;

final class FileTransferRunnable implements Runnable {

	final PkgImportActivity activity;
	final boolean move;
	
	FileTransferRunnable(PkgImportActivity activity, boolean move) {
		this.activity = activity;
		this.move = move;
	}

	/**
	 * Only selected .lpk and .bpk files are moved or copied into the files directory. A file there
	 * with the same name is deleted first. A failed copy leaves no partial file and the loop
	 * continues.
	 */
	@Override
	public final void run() {
			FileEntry[] entries = activity.adapter.getCheckedFiles();
			for (int i = 0; i < entries.length; i++) {
				File file = entries[i].file;
				if (file.getName().endsWith(".lpk") || file.getName().endsWith(".bpk")) {
					File to = new File(FileLoader.getFilesDirectory(), entries[i].file.getName());
					if (to.exists()) to.delete();
					if (move) {
						file.renameTo(to);
					} else {
						try {
							FileLoader.copyFile(file, to);
						} catch (IOException e) {
							e.printStackTrace();
							to.delete();
						}
					}
				}
			}
	}
}
