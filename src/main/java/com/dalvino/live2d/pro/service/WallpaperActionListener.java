/*
 * Receives the action string of each broadcast that WallpaperReceiver gets; WallpaperEngine
 * implements it.
 */
package com.dalvino.live2d.pro.service;

public interface WallpaperActionListener {
	void onWallpaperAction(String action);
}
