package com.dalvino.live2d.pro.activity;

import android.view.View;

/**
 * Called once a picture ratio is picked: lays the model out for it.
 */
final class RatioPickedListener implements View.OnClickListener {

	final Live2DActivity activity;

	RatioPickedListener(Live2DActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.updateLayout();
	}
}
