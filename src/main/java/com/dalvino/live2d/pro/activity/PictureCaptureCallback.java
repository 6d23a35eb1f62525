/*
 * Once the overlay bitmap is ready, takes a camera picture. The shutter callback plays the sound,
 * and the JPEG callback gets the bitmap so it can be stamped onto the photo.
 */
package com.dalvino.live2d.pro.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.dalvino.live2d.manager.BitmapCallback;

final class PictureCaptureCallback implements BitmapCallback {

	final Live2DActivity activity;
	final Camera camera;

	PictureCaptureCallback(Live2DActivity activity, Camera camera) {
		this.activity = activity;
		this.camera = camera;
	}

	@Override public final void onBitmapReady(Bitmap bitmap){
		camera.takePicture(new ShutterListener(this), null, new PictureSaveCallback(this, bitmap));
	}
}
