/*
 * When run, asks the DataManager singleton to reload; the reload happens on whatever thread runs
 * this.
 */
package com.dalvino.live2d.pro.activity;

import com.dalvino.live2d.manager.DataManager;

final class RefreshDataRunnable implements Runnable {
	
	final OptionActivity activity;
	
	RefreshDataRunnable(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		DataManager.getInstance().reload();
	}
}
