/*
 * Shows the long "model not found" toast, reaching the service through the listener's engine for
 * the application context and the string resource.
 */
package com.dalvino.live2d.pro.service;

import android.widget.Toast;

import com.dalvino.live2d.pro.R;

final class ShowToastRunnable implements Runnable{
	final ToastErrorListener listener;
	ShowToastRunnable(ToastErrorListener listener){
		this.listener = listener;
	}

	@Override
	public final void run() {
		Toast.makeText(listener.engine.service.getApplicationContext(), listener.engine.service.getResources().getString(R.string.model_not_found_toast), Toast.LENGTH_LONG).show(); 
	}
}
