/*
 * When the reset task completes, DataManager's background index and the adapter's selection are
 * both set to -1, and the hosting activity is closed.
 */
package com.dalvino.live2d.pro.fragment;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.adapter.BackgroundAdapter;
import com.dalvino.live2d.util.OnTaskComplete;

final class BackgroundResetCallback implements OnTaskComplete {

	private final BackgroundSelectionFragment fragment;

	BackgroundResetCallback(BackgroundSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onComplete() {
		DataManager.getInstance().setBackgroundIndex(-1);
		((BackgroundAdapter) fragment.backgroundList.getAdapter()).setSelectedPosition(-1);
		// Finishing comes last, so both values are already cleared when the activity goes away.
		fragment.getActivity().finish();
	}

}
