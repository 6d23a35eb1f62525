/*
 * When a task completes, calls refresh on each non-null entry in the activity's listeners list, in
 * list order. Null entries are skipped.
 */
package com.dalvino.live2d.pro.activity;

import com.dalvino.live2d.util.OnTaskComplete;

final class OptionRefreshCallback implements OnTaskComplete {
	
	final OptionActivity activity;
	
	OptionRefreshCallback(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete() {
		for( int i = 0; i < activity.listeners.size(); i++ ) {
			if( activity.listeners.get(i) != null ) {
				activity.listeners.get(i).refresh();
			}
		}

	}
}
