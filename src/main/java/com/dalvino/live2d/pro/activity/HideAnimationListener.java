/*
 * Hides the Live2DActivity overlay only after its hide animation ends, so the view can be seen
 * while it animates out.
 */
package com.dalvino.live2d.pro.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideAnimationListener extends AnimatorListenerAdapter {
	
	final Live2DActivity activity;
	
	HideAnimationListener(Live2DActivity activity) {
		this.activity = activity;
	}

	@Override public final void onAnimationEnd(Animator animation) {
		activity.overlay.setVisibility(View.GONE);
	}
}
