/*
 * Scrolls the fragment's background list to the current background. DataManager stores a key, so
 * the adapter's findPositionById first turns it into a row position for setSelection.
 */
package com.dalvino.live2d.pro.fragment;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.adapter.BackgroundAdapter;

final class BackgroundScrollRunnable implements Runnable {

	private final BackgroundSelectionFragment fragment;
	private final BackgroundAdapter adapter;

	BackgroundScrollRunnable(BackgroundSelectionFragment fragment, BackgroundAdapter adapter) {
		this.fragment = fragment;
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		fragment.backgroundList.setSelection(adapter.findPositionById(DataManager.getInstance().getBackgroundIndex()));
	}

}
