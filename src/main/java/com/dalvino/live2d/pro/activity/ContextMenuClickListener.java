/*
 * Responds to a click on the import screen. When at least one file is checked it opens the file
 * list's context menu; otherwise it shows a short toast saying nothing is selected.
 */
package com.dalvino.live2d.pro.activity;

import android.view.View;
import android.widget.Toast;

import com.dalvino.live2d.pro.R;

final class ContextMenuClickListener implements View.OnClickListener {

	final PkgImportActivity activity;

	ContextMenuClickListener(PkgImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View b) {
		if (activity.adapter.getCheckedFiles().length > 0) {
			// The list has to be registered for a context menu before openContextMenu can show one
			// for it.
			activity.registerForContextMenu(activity.listView);
			activity.openContextMenu(activity.listView);
		} else {
			Toast.makeText(activity, activity.getString(R.string.pkgimport_no_selection),
					Toast.LENGTH_SHORT).show();
		}
	}
}
