/*
 * Wraps a picked image uri so that BackgroundSelectionFragment.loadCroppedImage can run later as a
 * plain Runnable.
 */
package com.dalvino.live2d.pro.fragment;

import android.net.Uri;

import com.dalvino.live2d.pro.AppSettings;

final class BackgroundApplyRunnable implements Runnable {

	private final BackgroundSelectionFragment fragment;
	private final Uri uri;

	BackgroundApplyRunnable(BackgroundSelectionFragment fragment, Uri uri) {
		this.fragment = fragment;
		this.uri = uri;
	}

	@Override
	public final void run() {
		// Settings are reloaded first so applyBackground receives the current scalePickedImage.
		AppSettings.getInstance().load();
		// The flag is read after load rather than stored in the constructor, so a setting changed
		// after construction still applies.
		fragment.loadCroppedImage(uri, AppSettings.getInstance().scalePickedImage);
	}

}
