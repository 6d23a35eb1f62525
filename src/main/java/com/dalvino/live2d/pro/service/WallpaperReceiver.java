/*
 * Broadcast receiver that forwards each received action to one WallpaperActionListener. The engine
 * registers and unregisters it against the service held here. Broadcasts that arrive before
 * setListener are dropped.
 */
package com.dalvino.live2d.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class WallpaperReceiver extends BroadcastReceiver {

	private WallpaperActionListener listener;
	/**
	 * The context the engine uses to register and unregister this receiver.
	 */
	final Live2DWallpaperService service;
	public WallpaperReceiver(Live2DWallpaperService service) {
		super();
		this.service = service;

	}

	public final void setListener(WallpaperActionListener listener){
		this.listener=listener;
	}

	private void registerActions(){
		service.registerReceiver(this, new IntentFilter(
				Live2DWallpaperService.UPDATE_ACTION));
		service.registerReceiver(this, new IntentFilter(
				"action_live2d_pref_update"));
		service.registerReceiver(this, new IntentFilter(
				Live2DWallpaperService.CHANGE_BG_ACTION));
		service.registerReceiver(this, new IntentFilter(
				Live2DWallpaperService.CHANGE_COSTUME_ACTION));
		IntentFilter mountedFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		mountedFilter.addDataScheme("file");
		service.registerReceiver(this, mountedFilter);
	}

	private void unregisterActions(){
		service.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the action string is passed on; extras and data on the intent are not forwarded.
		if(listener!=null){
			listener.onWallpaperAction( intent.getAction());
		}
	}

}
