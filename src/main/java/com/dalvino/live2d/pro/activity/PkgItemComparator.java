/*
 * Sorts file entries by display name with String.compareTo. Names are compared by character code,
 * so uppercase names come before lowercase ones.
 */
package com.dalvino.live2d.pro.activity;

import com.dalvino.live2d.pro.adapter.FileEntry;

import java.util.Comparator;

final class PkgItemComparator implements Comparator{
	final PkgImportActivity activity;
	
	PkgItemComparator(PkgImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(Object obj0, Object obj1) {
		return ((FileEntry)obj0).displayName.compareTo(((FileEntry)obj1).displayName);
	}
}
