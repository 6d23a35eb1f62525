/*
 * Handles taps in the import file list. Tapping a directory makes it the current directory and
 * rebuilds the adapter's entries. Tapping a file toggles whether it is checked, and
 * ContextMenuClickListener later reads that checked set.
 */
package com.dalvino.live2d.pro.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalvino.live2d.pro.adapter.FileEntry;

final class PkgImportItemClickListener implements AdapterView.OnItemClickListener {
	
	final PkgImportActivity activity;
	
	PkgImportItemClickListener(PkgImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		FileEntry e = (FileEntry) activity.adapter.getItem(position);
		if( e.file.isDirectory() ) {
			activity.currentDir = e.file;
			activity.adapter.setFiles(activity.buildEntries());
		} else {
			activity.adapter.toggleSelection(position);
		}
	}
}
