/*
 * On a click, opens the system content picker limited to images, so the background selection
 * fragment can receive a picked picture.
 */
package com.dalvino.live2d.pro.fragment;

import android.content.Intent;
import android.view.View;

final class PickImageClickListener implements View.OnClickListener {

	private final BackgroundSelectionFragment fragment;

	PickImageClickListener(BackgroundSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The chosen image comes back to onActivityResult under REQUEST_PICK_IMAGE.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, BackgroundSelectionFragment.REQUEST_PICK_IMAGE);
	}

}
