/*
 * Gets the manager's preference-load result and, only on failure, posts a ShowToastRunnable to the
 * engine's handler, so the toast is made on that handler's thread, not the caller's.
 */
package com.dalvino.live2d.pro.service;

import com.dalvino.live2d.manager.ResultCallback;

final class ToastErrorListener implements ResultCallback{
	final WallpaperEngine engine;
	ToastErrorListener(WallpaperEngine engine){
		this.engine = engine;
	}

	@Override
	public final void onResult(boolean success) {
		if(!success){
			engine.handler.post(new ShowToastRunnable(this));
		}
	}
}
