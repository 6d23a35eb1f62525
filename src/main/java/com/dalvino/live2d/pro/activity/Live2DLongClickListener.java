/*
 * A long click resets the model manager and then the activity layout. It returns true so the long
 * click counts as consumed.
 */
package com.dalvino.live2d.pro.activity;

import android.view.View;

final class Live2DLongClickListener implements View.OnLongClickListener {

	final Live2DActivity activity;

	Live2DLongClickListener(Live2DActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
		activity.modelManager.reset();
		activity.resetLayout();
		return true;
	}
}
