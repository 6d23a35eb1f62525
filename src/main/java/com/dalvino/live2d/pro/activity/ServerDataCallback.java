/*
 * Handles the package info text that PkgMgrActivity fetched. A null or empty result shows a toast;
 * otherwise FilePkgManager parses it. Either way, the package list adapter is reloaded afterwards.
 */
package com.dalvino.live2d.pro.activity;

import com.dalvino.live2d.manager.FilePkgManager;
import com.dalvino.live2d.pro.adapter.PkgListAdapter;
import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.StringCallback;

final class ServerDataCallback implements StringCallback {

	final PkgMgrActivity activity;
	
	ServerDataCallback(PkgMgrActivity activity) {
		this.activity = activity;
	}

	@Override public final void onResult(String result) {
		if( result == null || result.isEmpty() ) {
			AppUtils.showToast(activity, "无法从服务器获取数据");
		} else {
			FilePkgManager.getInstance().parseConfig(result);
		}
		((PkgListAdapter)activity.pkgListView.getAdapter()).reload();
	}
}
