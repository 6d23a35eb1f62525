/*
 * Runs the desktop overlay's show and hide requests on the looper of the thread that built it. A
 * hide message detaches the layout from the window manager and pauses the model, and a show
 * message defers to the service's showLayout.
 */
package com.dalvino.live2d.pro.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class DesktopHandler extends Handler {
	static final int SHOW_DESKTOP = 1;
	static final int HIDE_DESKTOP = 0;
	final Live2DDesktopService owner;
	DesktopHandler(Live2DDesktopService owner){
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg){
		switch(msg.what){
		case HIDE_DESKTOP:
			if(owner.layout!=null){
				owner.windowManager.removeView(owner.layout);
				owner.desktopManager.onPause();
				Log.e("Live2DViewerEX Pro","Desktop mode hide"); 
			}
			break;
		case SHOW_DESKTOP:
			owner.showLayout();
			Log.e("Live2DViewerEX Pro","Desktop mode show"); 
			break;
		}
	}
}
