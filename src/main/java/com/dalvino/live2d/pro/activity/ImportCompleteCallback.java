/*
 * Runs when the import task finishes. It refreshes the import activity's file listing and then
 * shows a toast saying the import is done.
 */
package com.dalvino.live2d.pro.activity;

import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.OnTaskComplete;

final class ImportCompleteCallback implements OnTaskComplete {

	final PkgImportActivity activity;
	
	ImportCompleteCallback(PkgImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete() {
		activity.refresh();
		AppUtils.showToast(activity, "导入完毕");
	}
}
