package com.dalvino.live2d.pro.fragment;

import com.dalvino.live2d.util.OnTaskComplete;

final class StorageMoveCancelCallback implements OnTaskComplete {

	private final StorageLocationChangeListener owner;

	StorageMoveCancelCallback(StorageLocationChangeListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onComplete() {
		// Reports the storage change as failed to the settings fragment.
		owner.fragment.onStoragePrefUpdateFailed();
	}

}
