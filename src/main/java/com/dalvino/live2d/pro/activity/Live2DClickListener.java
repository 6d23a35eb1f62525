package com.dalvino.live2d.pro.activity;

import android.view.View;

/**
 * A tap calls the activity's updateLayout.
 */
final class Live2DClickListener implements View.OnClickListener {

	final Live2DActivity activity;

	Live2DClickListener(Live2DActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.updateLayout();
	}
}
