/*
 * Work the engine posts 500 ms after its surface is created: it applies the stored settings
 * (alarms and lip sync) first, then asks the manager to reload preferences.
 */
package com.dalvino.live2d.pro.service;

final class RefreshRunnable implements Runnable {
	final WallpaperEngine engine;
	RefreshRunnable(WallpaperEngine engine){
		this.engine = engine;
	}

	@Override
	public final void run() {
		engine.applySettings();
		engine.manager.requestPrefReload();
	}
}
