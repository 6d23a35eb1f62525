package com.dalvino.live2d.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.service.Live2DDesktopService;

public class BootReceiver extends BroadcastReceiver {

	static final String bootCompletedAction="android.intent.action.BOOT_COMPLETED";
	private static final String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("Live2DViewerEX Pro", "boot complete!"); 
		// Only the boot broadcast is acted on. Settings are reloaded from storage and the saved
		// flag decides whether the desktop overlay service is started or explicitly stopped. The
		// package is set on the intent, as the host starts no service by an implicit one.
		if(intent.getAction().equals(bootCompletedAction)){
			AppSettings setting=AppSettings.getInstance();
			setting.load();
			Log.e("Live2DViewerEX Pro","desktopMode:"+ setting.startDesktopService);
			if(setting.startDesktopService){
				context.startService(new Intent(Live2DDesktopService.desktopServiceAction).setPackage(context.getPackageName()));
			} else{
				context.stopService(new Intent(Live2DDesktopService.desktopServiceAction).setPackage(context.getPackageName()));
			}
		} 
	}

}
