/*
 * Waits half a second after a setting change, reloads AppSettings, broadcasts
 * action_live2d_pref_update and, when restartApp is set, restarts the application.
 */
package com.dalvino.live2d.pro.fragment;

import android.content.Intent;

import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.Live2DApplication;

final class PrefUpdateBroadcastRunnable implements Runnable {

	private final SettingFragment fragment;
	private final boolean restartApp;

	PrefUpdateBroadcastRunnable(SettingFragment fragment, boolean restartApp) {
		this.fragment = fragment;
		this.restartApp = restartApp;
	}

	@Override
	public final void run() {
		try {
			// An interrupt only prints the stack trace; the reload and broadcast still run.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppSettings.getInstance().load();
		Live2DApplication.getInstance().sendBroadcast(new Intent("action_live2d_pref_update"));
		// The restart comes after the broadcast, so the update is sent before the application
		// restarts.
		if (restartApp)
			Live2DApplication.getInstance().restartApp();
	}

}
