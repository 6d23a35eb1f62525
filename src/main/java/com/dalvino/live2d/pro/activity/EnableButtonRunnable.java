/*
 * Turns the capture button back on. PictureSaveCallback posts this to the button after it saves a
 * picture.
 */
package com.dalvino.live2d.pro.activity;

final class EnableButtonRunnable implements Runnable {
	
	final PictureSaveCallback owner;
	
	EnableButtonRunnable(PictureSaveCallback owner) {
		this.owner = owner;
	}

	@Override public final void run() {
		owner.owner.activity.captureButton.setEnabled(true);
	}
}
