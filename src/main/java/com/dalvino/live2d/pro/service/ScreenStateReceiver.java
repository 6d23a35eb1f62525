/*
 * Handles the broadcasts registered by the desktop service and updates that service's shared
 * state. Screen off and on set screenOn, a desktop update reloads model preferences, and a
 * preference update reloads settings and hides the overlay. Every action then ends in
 * updateDesktopMode, except a window change in mode 0. In that case the overlay shows only when
 * the home screen is in front and the screen is on.
 */
package com.dalvino.live2d.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ScreenStateReceiver extends BroadcastReceiver {
	final Live2DDesktopService desktopService;
	ScreenStateReceiver(Live2DDesktopService desktopService){
		super();
		this.desktopService = desktopService;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action=intent.getAction();

		if(Intent.ACTION_SCREEN_OFF.equals(action)){
			Log.e("Live2DViewerEX Pro","Screen Off");
			desktopService.screenOn = false;
		} else if(Intent.ACTION_SCREEN_ON.equals(action)){
			Log.e("Live2DViewerEX Pro","Screen On"); 
			desktopService.screenOn = true;
		}
		else if(Live2DDesktopService.ACTION_DESKTOP_UPDATE.equals(action)){
			desktopService.desktopManager.requestPrefReload();
		}
		else if("action_live2d_pref_update".equals(action)){
			desktopService.settings.load();
			// Forcing a hide clears desktopShown, so the updateDesktopMode that follows in mode 1
			// posts a new show, and the window is added again with the reloaded size.
			desktopService.hideDesktop();
		}
		else if(WindowChangeDetectingService.WINDOW_CHANGE_ACTION_NAME.equals(action)){
			// In mode 0 the window change alone decides; returning skips updateDesktopMode, which
			// in mode 0 would always hide.
			if(desktopService.settings.desktopMode == 0){
				// A missing isHome extra counts as not home.
				if(intent.getBooleanExtra("isHome",false)&&desktopService.screenOn){
					desktopService.showDesktop();
				} else{
					desktopService.hideDesktop();
				}
				return;
			}

		}	
		desktopService.updateDesktopMode();
	}
}
