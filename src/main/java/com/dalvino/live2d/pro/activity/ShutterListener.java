/*
 * Plays the activity's shutter sound when the camera fires. PictureCaptureCallback passes this in
 * as the shutter callback.
 */
package com.dalvino.live2d.pro.activity;

import android.hardware.Camera;

final class ShutterListener implements Camera.ShutterCallback {
	
	final PictureCaptureCallback owner;
	
	ShutterListener(PictureCaptureCallback owner) {
		this.owner = owner;
	}

	@Override public final void onShutter() {
		owner.activity.playShutterSound();
	}
}
