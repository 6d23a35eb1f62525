/*
 * Accepts directories, so the import browser can open them, and files whose names end in .lpk or
 * .bpk. The name match is case-sensitive.
 */
package com.dalvino.live2d.pro.activity;

import java.io.File;
import java.io.FileFilter;

final class PkgFileFilter implements FileFilter {
	
	final PkgImportActivity activity;
	
	PkgFileFilter(PkgImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(File file) {
		return file.isDirectory() ||
				file.getName().endsWith(".lpk") ||
				file.getName().endsWith(".bpk");
	}
}
