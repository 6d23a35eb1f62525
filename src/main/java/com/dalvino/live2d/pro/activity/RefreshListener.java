/*
 * A swipe-to-refresh gesture on the exchange screen calls loadData. ExchangeDataCallback stops the
 * spinner once the items have loaded.
 */
package com.dalvino.live2d.pro.activity;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

final class RefreshListener implements OnRefreshListener {

	final ExchangeActivity activity;
	
	RefreshListener(ExchangeActivity activity) {
		this.activity = activity;
	}

	@Override public final void onRefresh() {
		activity.loadData();
	}

}
