/*
 * Turns the camera's JPEG bytes into a saved photo with the model overlay drawn on top. The photo
 * is decoded, scaled to the preview surface size, and rotated upright. The overlay is then drawn
 * on it, and it is written as a JPEG under DCIM, named after the current time. Last, the preview
 * restarts and the capture button is turned back on from the UI thread.
 */
package com.dalvino.live2d.pro.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.CameraHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class PictureSaveCallback implements Camera.PictureCallback {
	
	final PictureCaptureCallback owner;
	final Bitmap bitmap;
	
	PictureSaveCallback(PictureCaptureCallback owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		File destFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Live2DViewerEX");
		// mkdir creates only the final folder, so DCIM itself must already exist.
		if( !destFile.exists() )
			destFile.mkdir();

		String  dirPath = destFile.getAbsolutePath();
		long    date = System.currentTimeMillis();
		String  fileName = dirPath + "/" +
				(new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")).format(new Date(date)) + ".jpg";
		CameraHelper helper = CameraHelper.getInstance();
		Bitmap overlay = bitmap;
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
		Point size = helper.getSurfaceSize();
		// 相机图片为横向, 先缩放到旋转前的尺寸
		Bitmap scaled;
		// The surface size is portrait and the photo is landscape. A 1080x1920 surface therefore
		// matches a 1920x1080 photo, which needs no scaling.
		if( size.y == picture.getWidth() && size.x == picture.getHeight() ) {
			scaled = picture;
		} else {
			scaled = Bitmap.createScaledBitmap(picture, size.y, size.x, false);
			picture.recycle();
		}
		Matrix matrix = new Matrix();
		// A 90-degree turn makes the landscape picture portrait so it lines up with the overlay
		// drawn at 0,0.
		matrix.setRotate(90.0f);
		Bitmap stampedBitmap = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, false);
		// When no scaling was done, picture and scaled are the same bitmap. These checks stop it
		// from being recycled twice.
		if( !picture.isRecycled() )
			picture.recycle();
		if( !scaled.isRecycled() )
			scaled.recycle();
		new Canvas(stampedBitmap).drawBitmap(overlay, 0.0f, 0.0f, null);
		overlay.recycle();

		File f = new File(fileName);
		try {
			FileOutputStream os = new FileOutputStream(f);
			stampedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
			Log.e("Live2DViewerEX Pro", "图片已保存至：" + fileName);
			// Only a picture that was written is reported as saved.
			AppUtils.showToast(owner.activity, "图片已保存至：" + fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The camera stops its preview after takePicture, so it has to be restarted here.
		camera.startPreview();
		// Posting to the button makes the re-enable run on the UI thread.
		owner.activity.captureButton.post(new EnableButtonRunnable(this));
	}
}
