/*
 * Opens PkgImportActivity from the package manager's import button. It first checks that external
 * storage can be read; if it can't, it shows a toast and does not open anything.
 */
package com.dalvino.live2d.pro.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.FileLoader;

final class ImportButtonListener implements View.OnClickListener {
	
	final PkgMgrActivity activity;
	
	ImportButtonListener(PkgMgrActivity activity) {
		this.activity = activity;
	}

	@Override public final void onClick(final View view) {
		if( !FileLoader.isReadable(Environment.getExternalStorageDirectory()) ) {
			AppUtils.showToast(activity, "外部存储不可用");
			return;
		}

		Intent intent = new Intent(activity, PkgImportActivity.class);
		activity.startActivity(intent);
	}
}
