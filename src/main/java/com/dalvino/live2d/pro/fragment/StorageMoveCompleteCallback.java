package com.dalvino.live2d.pro.fragment;

import com.dalvino.live2d.util.OnTaskComplete;

final class StorageMoveCompleteCallback implements OnTaskComplete {

	private final StorageLocationChangeListener owner;

	StorageMoveCompleteCallback(StorageLocationChangeListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onComplete() {
		// Lets the settings fragment reload from the new place.
		owner.fragment.onStorageMoved();
	}

}
